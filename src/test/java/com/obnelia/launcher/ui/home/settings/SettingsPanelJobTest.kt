package com.obnelia.launcher.ui.home.settings

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.data.preferences.DualScreenPreferences
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repositories.TestAndroidKeyStore
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * The settings panel on screen, opened by a settings intent: each of its twelve sections, picked in the section rail,
 * shows its content, and a switch flipped on screen is saved where the program reads it back.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
class SettingsPanelJobTest {
    companion object {
        @BeforeClass @JvmStatic
        fun keyStore() = TestAndroidKeyStore.install()
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var screen: View
    private lateinit var frame: Bitmap

    init {
        ShadowChoreographer.setPaused(true)
        AppTestSupport.freshFrames()
    }

    @After
    fun close() = AppTestSupport.closeDatabase()

    private fun roots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun SemanticsNode.flatten(): List<SemanticsNode> = listOf(this) + children.flatMap { it.flatten() }

    private fun nodes() = roots(screen).flatMap { it.semanticsOwner.unmergedRootSemanticsNode.flatten() }

    private fun SemanticsNode.text() = config.getOrElse(SemanticsProperties.Text) { emptyList() }.joinToString { it.text }

    /** Runs the clock and draws the screen, as the device does each frame (layout and lazy lists follow drawing). */
    private fun <T : Any> awaitScreen(what: String, value: () -> T?): T {
        repeat(200) {
            Snapshot.sendApplyNotifications()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            screen.draw(Canvas(frame))
            value()?.let { return it }
            Thread.sleep(10)
        }
        fail("timed out: $what")
        throw AssertionError()
    }

    private fun click(node: SemanticsNode) = node.config[SemanticsActions.OnClick].action!!.invoke()

    /** Picks [label] in the section rail (the first clickable entry on screen that holds it) and waits for [shown]. */
    private fun openSection(label: String, vararg shown: String) {
        click(awaitScreen("$label in the rail") { nodes().firstOrNull { SemanticsActions.OnClick in it.config && it.flatten().any { n -> n.text() == label } } })
        awaitScreen("$label shows ${shown.toList()}") { nodes().map { it.text() }.takeIf { it.containsAll(shown.toList()) } }
    }

    /** Flips the switch that follows the text [label] and waits until [saved] reads the new state. */
    private fun flip(label: String, saved: () -> Boolean) {
        val after = nodes().dropWhile { it.text() != label }
        val switch = after.first { SemanticsProperties.ToggleableState in it.config }
        val wasOn = switch.config[SemanticsProperties.ToggleableState] == ToggleableState.On
        click(switch)
        awaitScreen("$label saved") { (saved() != wasOn).takeIf { it } }
        assertEquals(label, !wasOn, saved())
    }

    @Test
    fun eachSectionShowsItsContentAndASwitchFlippedOnScreenIsSaved() {
        app.getSharedPreferences("setup_prefs", 0).edit().putString("onboarding_phase", "Complete").putInt("onboarding_order_version", 3).commit()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        screen = controller.get().window.decorView
        frame = app.resources.displayMetrics.let { Bitmap.createBitmap(it.widthPixels, it.heightPixels, Bitmap.Config.ARGB_8888) }
        controller.newIntent(Intent(MainActivity.ACTION_NAVIGATE).putExtra(MainActivity.EXTRA_NAV_TARGET, MainActivity.NAV_TARGET_SETTINGS))
        fun settings() = AppSettingsRepository(app)

        openSection("General", "Media folder", "Game folders", "Emulators", "Backup")
        openSection("Appearance", "Themes", "App font", "Main screen background", "Time format")
        flip("Reduce blur") { settings().reduceBlurEffects.value }
        openSection("Platforms", "No platforms yet", "Detect platforms", "Add platform")
        openSection("Scraping", "Providers", "External")
        openSection("Achievements", "Account", "Test connection", "Not connected")
        openSection("Audio", "Music volume", "Sound effects volume", "Play music in the launcher.")
        flip("Play music in the launcher.") { settings().backgroundMusicEnabled.value }
        openSection("Overlays", "Frames shown around games while they play.")
        openSection("Dual screen", "Use second screen", "Virtual screen widgets")
        flip("Use second screen") { DualScreenPreferences(app).isDualScreenEnabled() }
        openSection("Controls", "Open settings", "Search shortcut", "Button prompts")
        flip("Search shortcut") { settings().searchShoulderChordEnabled.value }
        openSection("Network transfer", "Upload server", "Port", "Known devices")
        openSection("Support", "Reminder frequency")
        openSection("System", "Check automatically", "Send feedback", "Restart")
        flip("Check automatically") { settings().autoUpdateCheckEnabled.value }
    }
}
