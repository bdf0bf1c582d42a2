package com.obnelia.launcher.ui.home

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.AppTestSupport.press
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.R
import com.obnelia.launcher.data.PlatformDatabase
import com.obnelia.launcher.data.repositories.SetupRepository
import com.obnelia.launcher.input.LauncherButtonBinding
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.managers.OnboardingPhase
import com.obnelia.launcher.utils.FileTreeDocumentsProvider
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The home screen after setup: platforms and games from a scanned folder, key navigation and launching a game. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenJobTest : AppTestSupport.AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val retroArch = ComponentName("com.retroarch.aarch64", "com.retroarch.browser.retroactivity.RetroActivityFuture")

    private var started: org.robolectric.android.controller.ActivityController<MainActivity>? = null

    @After
    fun close() {
        started?.pause()?.stop()?.destroy()
    }

    /** Draws the screen, as the device does each frame (the game options sheet snapshots what is drawn). */
    private var drawFrame: () -> Unit = {}

    /** Draws [activity]'s screen at each step from now on (native graphics). */
    private fun drawEachFrame(activity: MainActivity) {
        val root = activity.window.decorView
        val frame = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        drawFrame = { root.draw(Canvas(frame)) }
    }

    private fun idle(until: () -> Boolean) {
        repeat(300) {
            Snapshot.sendApplyNotifications()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            drawFrame()
            if (until()) return
            Thread.sleep(10)
        }
    }

    /** A library of two platforms on a folder tree, onboarding done, MainActivity started and the library scanned. */
    private fun startHome(platformBrowser: Boolean = false): MainActivity {
        val roms = File(app.filesDir, "Roms")
        listOf("nes/Star Quest (USA).nes", "nes/Rally (Europe).nes", "snes/Mario (USA).sfc").forEach {
            File(roms, it).apply { parentFile!!.mkdirs(); writeText(it) }
        }
        val tree = FileTreeDocumentsProvider.treeUri(roms)
        shadowOf(app.packageManager).addActivityIfNotPresent(retroArch)
        val platforms = PlatformRepository(PlatformDatabase.getDatabase(app))
        runBlocking {
            listOf("nes" to "NES", "snes" to "SNES").forEach { (id, name) ->
                platforms.addPlatformWithFolderLocations(internalName = id, displayName = name, colorHex = "#FF0000",
                    primaryEmulatorPackage = retroArch.packageName, primaryPlayerUniqueId = "$id.ra64.nestopia".takeIf { id == "nes" },
                    romFolderLocations = listOf(PlatformRepository.RomFolderData(tree.toString(), File(roms, id).absolutePath)))
            }
        }
        SetupRepository(app).setOnboardingPhase(OnboardingPhase.Complete)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { started = it }.get()
        activity.settingsViewModel.setEnablePlatformBrowser(platformBrowser)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        activity.homeViewModel.refreshAllPlatforms()
        idle { activity.homeViewModel.homeUiState.value.games.size == 2 }
        return activity
    }

    @Test
    fun homeShowsThePlatformsAndTheFirstPlatformsGamesAndTheDpadMovesTheSelection() {
        val activity = startHome()
        val home = activity.homeViewModel

        assertTrue(AppTestSupport.texts(activity.window.decorView).containsAll(listOf("NES", "SNES")))
        assertEquals(listOf("Rally", "Star Quest"), home.homeUiState.value.games.map { it.title })
        assertEquals(0, home.homeSessionStore.activeGameIndex.value)
        // Keys reach the games view once the screen is interactive, which a loaded machine reaches later.
        idle { press(activity, KeyEvent.KEYCODE_DPAD_RIGHT); home.homeSessionStore.activeGameIndex.value != 0 }
        assertEquals(1, home.homeSessionStore.activeGameIndex.value)
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(0, home.homeSessionStore.activeGameIndex.value)

        // A navigate intent for another platform reaches the home screen.
        val snes = runBlocking { home.platformRepository.getAllPlatformsList() }.single { it.internalName == "snes" }.id
        ExternalNavRequests.request(MainActivity.externalNavRequestFrom(Intent(MainActivity.ACTION_NAVIGATE)
            .putExtra(MainActivity.EXTRA_NAV_TARGET, MainActivity.NAV_TARGET_PLATFORM).putExtra(MainActivity.EXTRA_PLATFORM_ID, snes), true)!!)
        idle { home.homeUiState.value.currentPlatformId == snes }
        assertEquals(snes, home.homeUiState.value.currentPlatformId)
        assertEquals(null, ExternalNavRequests.pending)
    }

    @Test
    fun theConfirmKeyOnAFocusedGameStartsRetroArchWithItsRomAndListsItInRecentlyPlayed() {
        val activity = startHome()
        val home = activity.homeViewModel
        idle { press(activity, KeyEvent.KEYCODE_DPAD_RIGHT); home.homeSessionStore.activeGameIndex.value != 0 }
        val starQuest = home.homeUiState.value.games[1]

        press(activity, KeyEvent.KEYCODE_BUTTON_A)
        var started: Intent? = null
        idle { started = shadowOf(app).nextStartedActivity; started != null }

        assertEquals(retroArch, started!!.component)
        assertEquals(Intent.ACTION_MAIN, started!!.action)
        assertEquals(starQuest.romUri, started!!.getStringExtra("ROM"))
        assertTrue(starQuest.romUri!!.endsWith("Star%20Quest%20(USA).nes"))
        val recent = AppTestSupport.await { runBlocking { activity.romRepository.getRecentlyPlayedRoms() }.ifEmpty { null } }
        assertEquals(listOf("Star Quest"), recent.map { it.displayName })
    }

    private fun platformId(activity: MainActivity, name: String) =
        runBlocking { activity.homeViewModel.platformRepository.getAllPlatformsList() }.single { it.internalName == name }.id

    @Test
    fun backFromTheGamesShowsThePlatformBrowserAndConfirmEntersThePlatformShown() {
        val activity = startHome(platformBrowser = true)
        val home = activity.homeViewModel
        val nes = platformId(activity, "nes")
        // The browser opens on the first platform; confirm enters it.
        idle { press(activity, KeyEvent.KEYCODE_BUTTON_A); home.browsingLevel.value == BrowsingLevel.Games }
        idle { home.homeUiState.value.currentPlatformId == nes && home.homeUiState.value.games.size == 2 }
        AppTestSupport.idle(1000) // the games fade in

        press(activity, KeyEvent.KEYCODE_BUTTON_B)
        idle { home.browsingLevel.value == BrowsingLevel.Platforms }
        assertEquals(BrowsingLevel.Platforms, home.browsingLevel.value)
        val snes = platformId(activity, "snes")
        // The browser takes keys once its transition is over.
        idle { press(activity, KeyEvent.KEYCODE_DPAD_RIGHT); home.browsingPlatformId.value == snes }
        AppTestSupport.idle(500)
        press(activity, KeyEvent.KEYCODE_BUTTON_A)
        idle { home.browsingLevel.value == BrowsingLevel.Games && home.homeUiState.value.games.size == 1 }
        assertEquals(BrowsingLevel.Games, home.browsingLevel.value)
        assertEquals(snes, home.homeUiState.value.currentPlatformId)
        assertEquals(listOf("Mario"), home.homeUiState.value.games.map { it.title })
    }

    @Test
    fun thePlatformShouldersSwitchThePlatformInTheGamesView() {
        val activity = startHome()
        val home = activity.homeViewModel
        val snes = platformId(activity, "snes")
        idle { press(activity, KeyEvent.KEYCODE_BUTTON_R2); home.homeUiState.value.currentPlatformId == snes }
        idle { home.homeUiState.value.games.size == 1 }
        assertEquals(listOf("Mario"), home.homeUiState.value.games.map { it.title })

        press(activity, KeyEvent.KEYCODE_BUTTON_L2)
        idle { home.homeUiState.value.currentPlatformId == platformId(activity, "nes") }
        assertEquals(platformId(activity, "nes"), home.homeUiState.value.currentPlatformId)
    }

    @Test
    fun startOpensTheSettings() {
        val activity = startHome()
        val home = activity.homeViewModel
        idle { press(activity, KeyEvent.KEYCODE_DPAD_RIGHT); home.homeSessionStore.activeGameIndex.value != 0 }

        press(activity, KeyEvent.KEYCODE_BUTTON_START)
        idle { "Media folder" in AppTestSupport.texts(activity.window.decorView) }
        assertTrue("Media folder" in AppTestSupport.texts(activity.window.decorView))
    }

    /** The text fields of every Compose window under [view]. */
    private fun textFields(view: View): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> view.semanticsOwner.unmergedRootSemanticsNode.let { root ->
            generateSequence(listOf(root)) { nodes -> nodes.flatMap { it.children }.ifEmpty { null } }.flatten()
                .filter { SemanticsActions.SetText in it.config }.toList()
        }
        is ViewGroup -> (0 until view.childCount).flatMap { textFields(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(activity: MainActivity) = AppTestSupport.texts(activity.window.decorView)

    @Test
    fun theSearchKeyOpensTheSearchAndTypedTextFindsAGame() {
        val activity = startHome()
        activity.settingsViewModel.setOpenSearchBinding(LauncherButtonBinding.X)
        idle { press(activity, KeyEvent.KEYCODE_BUTTON_X); "All platforms" in texts(activity) }
        assertFalse("1 result" in texts(activity))
        // Confirm on the search field starts typing.
        idle { press(activity, KeyEvent.KEYCODE_BUTTON_A); textFields(activity.window.decorView).isNotEmpty() }

        val field = textFields(activity.window.decorView).single()
        field.config[SemanticsActions.SetText].action!!(AnnotatedString("mar"))
        idle { "1 result" in texts(activity) }
        assertTrue(texts(activity).toString(), "1 result" in texts(activity))
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun selectOpensTheOptionsOfTheFocusedGame() {
        val activity = startHome()
        drawEachFrame(activity)
        val home = activity.homeViewModel
        idle { press(activity, KeyEvent.KEYCODE_DPAD_RIGHT); home.homeSessionStore.activeGameIndex.value != 0 }

        press(activity, KeyEvent.KEYCODE_BUTTON_SELECT)
        idle { activity.gameOptionsViewModel.gameOptionsState.value != null }
        assertEquals("Star Quest (USA).nes", activity.gameOptionsViewModel.gameOptionsState.value!!.game.romFileName)
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun navigateRequestsOpenTheGameOptionsAndTheSearchAndDismissThem() {
        val activity = startHome()
        drawEachFrame(activity)
        val options = activity.gameOptionsViewModel
        // A request stays pending until the screen performs it: asked once, so no second one reopens the options later.
        ExternalNavRequests.request(ExternalNavRequest.OpenGameOptions)
        idle { options.gameOptionsState.value != null }
        assertEquals("Rally (Europe).nes", options.gameOptionsState.value!!.game.romFileName)
        ExternalNavRequests.request(ExternalNavRequest.DismissOverlays)
        idle { options.gameOptionsState.value == null }
        assertEquals(null, options.gameOptionsState.value)

        ExternalNavRequests.request(ExternalNavRequest.OpenSearch)
        idle { "All platforms" in texts(activity) }
        assertTrue("All platforms" in texts(activity))
        ExternalNavRequests.request(ExternalNavRequest.DismissOverlays)
        idle { "All platforms" !in texts(activity) }
        assertEquals(null, ExternalNavRequests.pending)
        assertFalse("All platforms" in texts(activity))
    }

    @Test
    fun theAchievementsOverlayHoldsTheHomeScreenUntilDismissed() {
        val server = stubserver.StubServer(0).apply { start(); systemProperties().forEach(System::setProperty) }
        try {
            val activity = startHome()
            val overlay = activity.retroAchievementsOverlayViewModel
            activity.settingsViewModel.setRetroAchievementsUsername("tester")
            activity.settingsViewModel.setRetroAchievementsApiKey("ra-test-key")
            val game = activity.homeViewModel.homeUiState.value.games.first()
            idle { overlay.openGameAchievementsOverlay(game); overlay.gameAchievementsOverlayState.value != null }

            // The D-pad leaves the games alone while the overlay is up, a dismiss request closes it.
            press(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
            assertEquals(0, activity.homeViewModel.homeSessionStore.activeGameIndex.value)
            ExternalNavRequests.request(ExternalNavRequest.DismissOverlays)
            idle { overlay.gameAchievementsOverlayState.value == null }
            assertEquals(null, overlay.gameAchievementsOverlayState.value)
        } finally {
            server.systemProperties().keys.forEach(System::clearProperty)
            server.stop()
        }
    }

    /** The height of home's window. */
    private fun screenHeight(activity: MainActivity) = AppTestSupport.nodes(activity.window.decorView).first().size.height

    /** The action bar's chips: the buttons in the row of its view-mode chip, left to right. */
    private fun barChips(activity: MainActivity): List<SemanticsNode> {
        val buttons = AppTestSupport.nodes(activity.window.decorView).filter { it.config.getOrNull(SemanticsProperties.Role) == Role.Button }
        val viewMode = buttons.first { button -> AppTestSupport.subtree(button).any {
            activity.getString(R.string.game_view_mode_action) in it.config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() } } }
        return buttons.filter { it.positionInRoot.y == viewMode.positionInRoot.y }.sortedBy { it.positionInRoot.x }
    }

    @Test
    fun theActionBarCountsTheFocusedGameHidesWhenAutoHiddenAndItsChipsOpenTheDrawerAndTheSettings() {
        val activity = startHome()
        val root = activity.window.decorView
        val settings = activity.settingsViewModel
        val home = activity.homeViewModel
        // The centre counts the focused game of the platform's two and follows the focus; the setting turns it off.
        idle { "1 / 2" in texts(activity) }
        assertTrue(texts(activity).toString(), "1 / 2" in texts(activity))
        idle { press(activity, KeyEvent.KEYCODE_DPAD_RIGHT); "2 / 2" in texts(activity) }
        assertTrue("2 / 2" in texts(activity))
        settings.setShowGameCounter(false)
        idle { "2 / 2" !in texts(activity) }
        assertFalse("2 / 2" in texts(activity))

        // Auto-hidden, the bar slides off the screen after its timeout, and a touch brings it back.
        fun barShown() = barChips(activity).last().positionInRoot.y < screenHeight(activity)
        assertTrue(barShown())
        settings.setAutoHideActionBar(true)
        idle { !barShown() }
        assertFalse(barShown())
        val time = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, root.width / 2f, root.height / 2f, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, root.width / 2f, root.height / 2f, 0))
        idle { barShown() }
        assertTrue(barShown())

        // The last two chips: the app drawer's, then the settings'.
        barChips(activity).takeLast(2).first().config[SemanticsActions.OnClick].action!!()
        idle { home.homeUiState.value.showAppDrawer }
        assertTrue(home.homeUiState.value.showAppDrawer)
        idle { press(activity, KeyEvent.KEYCODE_BUTTON_B); !home.homeUiState.value.showAppDrawer }
        barChips(activity).last().config[SemanticsActions.OnClick].action!!()
        idle { "Media folder" in texts(activity) }
        assertTrue("Media folder" in texts(activity))
    }

    @Test
    fun theVirtualScreenKeyOpensTheSecondaryScreenInPlaceOfHome() {
        val activity = startHome()
        assertTrue("SNES" in texts(activity))
        idle { press(activity, KeyEvent.KEYCODE_BUTTON_X); "SNES" !in texts(activity) }
        assertFalse(texts(activity).toString(), "SNES" in texts(activity))
    }
}
