package com.obnelia.launcher

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.platform.WindowRecomposerFactory
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.room.Room
import com.obnelia.launcher.data.PlatformDatabase
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.repositories.SetupRepository
import com.obnelia.launcher.data.repositories.TestAndroidKeyStore
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.managers.OnboardingPhase
import com.obnelia.launcher.utils.FileTreeDocumentsProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import kotlin.coroutines.resume
import stubserver.StubServer

/**
 * Starting the program's activities in several tests of one JVM: its database and Compose's main-thread dispatcher
 * and snapshot notifier live in statics that outlive a test's app, so each test drops the one and rebinds the other.
 */
object AppTestSupport {
    /** The app's own database: the process-wide one that the start of this test's app opened. */
    fun database(): PlatformDatabase = PlatformDatabase.getDatabase(RuntimeEnvironment.getApplication())

    /**
     * The database singleton outlives the test's app and files: dropped after a test, so that the next test's app
     * opens its own (a test before it that keeps it hands that app the old one). Not closed: the old app's work
     * may still be running on it.
     */
    fun closeDatabase() {
        PlatformDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /**
     * The start of an app test: the key store for the encrypted settings before the app starts, frames that wait for
     * the clock (so that the home screen's endless animations don't keep the looper busy) on this test's recomposer,
     * and the app's database dropped after each test.
     */
    abstract class AppTest {
        companion object {
            @BeforeClass @JvmStatic
            fun keyStore() = TestAndroidKeyStore.install()
        }

        init {
            ShadowChoreographer.setPaused(true)
            freshFrames()
        }

        @After
        fun dropDatabase() = closeDatabase()
    }

    /** An app test against the replacement server, started once for the class before its app starts (the services' URLs). */
    abstract class ServerAppTest : AppTest() {
        companion object {
            lateinit var server: StubServer

            @BeforeClass @JvmStatic
            fun startServer() { server = startStubServer() }

            @AfterClass @JvmStatic
            fun stopServer() = stopStubServer(server)
        }
    }

    /** A test of the program's parts on a plain Application: [app] and an in-memory database, closed after the test. */
    abstract class DatabaseTest {
        protected val app: Application = RuntimeEnvironment.getApplication()
        protected val db = Room.inMemoryDatabaseBuilder(app, PlatformDatabase::class.java).allowMainThreadQueries().build()

        @After
        fun closeMemoryDatabase() = db.close()
    }

    /** Gives each new window a recomposer on this test's main looper and Choreographer, not the first test's. */
    @OptIn(androidx.compose.ui.InternalComposeUiApi::class)
    fun freshFrames() {
        val clock = object : MonotonicFrameClock {
            override suspend fun <R> withFrameNanos(onFrame: (Long) -> R): R = suspendCancellableCoroutine { frame ->
                Choreographer.getInstance().postFrameCallback { frame.resume(onFrame(it)) }
            }
        }
        val dispatcher = Handler(Looper.getMainLooper()).asCoroutineDispatcher()
        WindowRecomposerPolicy.setFactory(WindowRecomposerFactory { it.createLifecycleAwareWindowRecomposer(dispatcher + clock) })
    }

    /** Lets the clock and background work run for [millis], sending snapshot changes made outside composition. */
    fun idle(millis: Long = 2000) = repeat((millis / 250).toInt()) {
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        Thread.sleep(50)
    }

    /** Lets the main looper and background work run until [value] gives non-null, for up to ten seconds. */
    fun <T : Any> await(value: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /**
     * Home after setup: a platform a folder (named by its folder, e.g. "nes" shown as NES) for the ROM files at
     * [roms] (paths such as "nes/Rally (Europe).nes" under one tree), onboarding done, MainActivity started and the
     * library scanned until the first platform's games are listed.
     */
    fun startHome(vararg roms: String): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        val root = File(app.filesDir, "Roms")
        roms.forEach { File(root, it).apply { parentFile!!.mkdirs(); writeText(it) } }
        val tree = FileTreeDocumentsProvider.treeUri(root)
        val platforms = PlatformRepository(database())
        runBlocking {
            roms.map { it.substringBefore('/') }.distinct().forEach { folder ->
                platforms.addPlatformWithFolderLocations(internalName = folder, displayName = folder.uppercase(), colorHex = "#FF0000",
                    primaryEmulatorPackage = null,
                    romFolderLocations = listOf(PlatformRepository.RomFolderData(tree.toString(), File(root, folder).absolutePath)))
            }
        }
        SetupRepository(app).setOnboardingPhase(OnboardingPhase.Complete)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        activity.homeViewModel.refreshAllPlatforms()
        // Up to 30 s: a scan on a loaded machine takes longer than one await.
        repeat(600) {
            if (activity.homeViewModel.homeUiState.value.games.isNotEmpty()) return activity
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        throw AssertionError("no games listed")
    }

    /** Lets the clock run in steps of 100 ms until [value] gives non-null, for up to 30 s of it (frames, animations). */
    fun <T : Any> awaitClock(value: () -> T?): T {
        repeat(300) {
            Snapshot.sendApplyNotifications()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** The texts of every Compose window under [view], in tree order. */
    fun texts(view: View): List<String> =
        nodes(view).flatMap { node -> node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } }

    /**
     * The semantics nodes of every Compose window under [view], in tree order. Each window is measured and laid out
     * first: Robolectric's windows are never shown, so no draw pass runs, and Compose lays out changed content there.
     */
    fun nodes(view: View): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> view.measureAndLayoutForTest().let { all(view.semanticsOwner.unmergedRootSemanticsNode) }
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::all)

    /** Clicks, through its semantics action, the clickable node under [view] that shows [label] (itself or a child). */
    fun click(view: View, label: String) {
        fun SemanticsNode.shows() = all(this).any { n -> n.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text == label } }
        val node = await { nodes(view).lastOrNull { SemanticsActions.OnClick in it.config && it.shows() } }
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** NES holding "Star Quest" (game id "quest"), whose ROM file is made from [server]'s bytes so that its hash is the server's game. */
    fun addAchievementsGame(server: StubServer): Platform {
        val nes = Platform(internalName = "nes", displayName = "NES", colorHex = "#000000", order = 0)
        val file = File(RuntimeEnvironment.getApplication().filesDir, "Star Quest (USA).nes").apply {
            writeBytes(byteArrayOf(0x4E, 0x45, 0x53, 0x1A) + ByteArray(12) + server.romBytes("Star Quest"))
        }
        runBlocking {
            database().platformDao().insert(nes)
            database().romDao().insertAll(listOf(RomEntry(id = "quest", platformId = nes.id, uri = Uri.fromFile(file).toString(),
                fileName = file.name, displayName = "Star Quest", sizeBytes = file.length())))
        }
        return nes
    }

    /** [addAchievementsGame], onboarding done, MainActivity started and signed in to RetroAchievements as the server's user. */
    fun startWithAchievementsGame(server: StubServer): Pair<MainActivity, Platform> {
        val nes = addAchievementsGame(server)
        SetupRepository(RuntimeEnvironment.getApplication()).setOnboardingPhase(OnboardingPhase.Complete)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle(1000) }.get()
        main.settingsViewModel.setRetroAchievementsUsername("tester")
        main.settingsViewModel.setRetroAchievementsApiKey("ra-test-key")
        return main to nes
    }

    /** The replacement server started on a free port, with the services' URLs (and trust store) set to point at it. */
    fun startStubServer(): StubServer = StubServer(0).apply { start(); systemProperties().forEach(System::setProperty) }

    /** Clears the settings that [startStubServer] made and stops [server]. */
    fun stopStubServer(server: StubServer) {
        server.systemProperties().keys.forEach(System::clearProperty)
        server.stop()
    }

    /**
     * Lets the main looper run until [done], for up to [steps] steps, and fails naming [what] after: each step sends
     * snapshot changes, runs the clock on by [stepMillis] (0: runs only what is due), calls [each] (e.g. draws a
     * frame), asks [done] and gives background work 10 ms.
     */
    fun awaitMain(what: String, steps: Int = 500, stepMillis: Long = 20, each: () -> Unit = {}, done: () -> Boolean) {
        repeat(steps) {
            Snapshot.sendApplyNotifications()
            if (stepMillis > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis)) else shadowOf(Looper.getMainLooper()).idle()
            each()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out: $what")
    }

    /**
     * Presses and lets go [keyCode] on [activity]'s window, as a controller or a keyboard does, then lets the clock run
     * for half a second (snapshot changes sent), so that the screen takes the key in.
     */
    fun press(activity: Activity, keyCode: Int) {
        activity.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        activity.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        idle(500)
    }

    /** [node] and every node under it, in tree order. */
    fun subtree(node: SemanticsNode): List<SemanticsNode> = all(node)

    /** Installs apps [packages], each with a launcher activity named `<package>.Main`, and returns those activities. */
    fun installLauncherApps(vararg packages: String): List<ComponentName> = packages.map { ComponentName(it, "$it.Main") }.onEach {
        val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        packageManager.addActivityIfNotPresent(it)
        packageManager.addIntentFilterForActivity(it, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }
}
