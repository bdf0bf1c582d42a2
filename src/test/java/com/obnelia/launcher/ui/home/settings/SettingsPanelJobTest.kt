package com.obnelia.launcher.ui.home.settings

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.data.preferences.DualScreenPreferences
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repositories.TestAndroidKeyStore
import com.obnelia.launcher.data.repository.PlatformRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

/**
 * The settings panel on screen, opened by a settings intent: each of its twelve sections, picked in the section rail,
 * shows its content, and a switch flipped on screen is saved where the program reads it back; the platform forms
 * (edit, template, custom) refuse what is missing and save what is valid.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class SettingsPanelJobTest {
    companion object {
        @BeforeClass @JvmStatic
        fun keyStore() = TestAndroidKeyStore.install()
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var screen: View

    init {
        ShadowChoreographer.setPaused(true)
        AppTestSupport.freshFrames()
    }

    @After
    fun close() = AppTestSupport.closeDatabase()

    private fun SemanticsNode.flatten(): List<SemanticsNode> = listOf(this) + children.flatMap { it.flatten() }

    private fun nodes() = AppTestSupport.nodes(screen)

    private fun SemanticsNode.text() = config.getOrElse(SemanticsProperties.Text) { emptyList() }.joinToString { it.text }

    private fun click(node: SemanticsNode) = node.config[SemanticsActions.OnClick].action!!.invoke()

    private fun SemanticsNode.shows(label: String) =
        text() == label || config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() }.contains(label)

    /** Clicks the first clickable element on screen that shows [label] (text or description). */
    private fun clickOn(label: String) =
        click(AppTestSupport.awaitClock { nodes().firstOrNull { SemanticsActions.OnClick in it.config && it.flatten().any { n -> n.shows(label) } } })

    private fun awaitTexts(vararg shown: String) =
        AppTestSupport.awaitClock { AppTestSupport.texts(screen).takeIf { it.containsAll(shown.toList()) } }

    /** Picks [label] in the section rail (it comes first on screen) and waits for [shown]. */
    private fun openSection(label: String, vararg shown: String) {
        clickOn(label)
        awaitTexts(*shown)
    }

    /** Types [text] into the field that holds [current]: a tap puts the field in edit mode, as on a touch screen. */
    private fun type(current: String, text: String) {
        fun field(value: String) = nodes().firstOrNull { it.config.getOrElseNullable(SemanticsProperties.EditableText) { null }?.text == value }
        val center = AppTestSupport.awaitClock { field(current) }.boundsInWindow.center
        val time = SystemClock.uptimeMillis()
        screen.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, center.x, center.y, 0))
        screen.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, center.x, center.y, 0))
        AppTestSupport.awaitClock { field(current)?.takeIf { SemanticsActions.SetText in it.config } }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        AppTestSupport.awaitClock { field(text) }
    }

    /** Opens the settings panel of a set-up launcher through a settings intent, as the program's shortcuts do. */
    private fun openSettings() {
        app.getSharedPreferences("setup_prefs", 0).edit().putString("onboarding_phase", "Complete").putInt("onboarding_order_version", 3).commit()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        screen = controller.get().window.decorView
        controller.newIntent(Intent(MainActivity.ACTION_NAVIGATE).putExtra(MainActivity.EXTRA_NAV_TARGET, MainActivity.NAV_TARGET_SETTINGS))
    }

    /** Flips the switch that follows the text [label] and waits until [saved] reads the new state. */
    private fun flip(label: String, saved: () -> Boolean) {
        val after = nodes().dropWhile { it.text() != label }
        val switch = after.first { SemanticsProperties.ToggleableState in it.config }
        val wasOn = switch.config[SemanticsProperties.ToggleableState] == ToggleableState.On
        click(switch)
        AppTestSupport.awaitClock { (saved() != wasOn).takeIf { it } }
        assertEquals(label, !wasOn, saved())
    }

    @Test
    fun eachSectionShowsItsContentAndASwitchFlippedOnScreenIsSaved() {
        openSettings()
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

    @Test
    fun platformFormsRefuseWhatIsMissingAndSaveWhatIsValid() {
        val retroArch = ComponentName("com.retroarch.aarch64", "com.retroarch.browser.retroactivity.RetroActivityFuture")
        val emulator = ComponentName("com.example.emu", "com.example.emu.Main")
        listOf(retroArch, emulator).forEach {
            shadowOf(app.packageManager).addActivityIfNotPresent(it)
            shadowOf(app.packageManager).addIntentFilterForActivity(it, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        fun platforms() = runBlocking { PlatformRepository(AppTestSupport.database()).getAllPlatformsList() }
        runBlocking {
            PlatformRepository(AppTestSupport.database()).addPlatformWithFolderLocations(internalName = "nes", displayName = "NES",
                colorHex = "#FF0000", primaryEmulatorPackage = retroArch.packageName, romFolderLocations = emptyList())
        }
        val refused = "Could not save the platform."
        openSettings()
        openSection("Platforms", "NES", "Add platform")

        // Editing: a blank name is refused and nothing is written; a new name is saved.
        clickOn("Edit")
        type("NES", "")
        clickOn("Save")
        awaitTexts(refused)
        assertEquals(listOf("NES"), platforms().map { it.displayName })
        type("", "Famicom")
        clickOn("Save")
        AppTestSupport.awaitClock { platforms().singleOrNull { it.displayName == "Famicom" } }
        awaitTexts("Famicom", "Add platform")

        // A template: platforms already added are not offered again; an emulator is required.
        clickOn("Add platform")
        clickOn("Select a platform")
        val offered = awaitTexts("SNES")
        assertTrue(offered.toString(), "NES" !in offered)
        clickOn("SNES")
        clickOn("Save")
        awaitTexts(refused)
        clickOn("Select an emulator")
        clickOn("RetroArch Snes9x")
        clickOn("Save")
        val snes = AppTestSupport.awaitClock { platforms().singleOrNull { it.internalName == "snes" } }
        assertEquals("SNES", snes.displayName)
        assertEquals(retroArch.packageName, runBlocking { PlatformRepository(AppTestSupport.database()).getPrimaryEmulator(snes.id) }?.emulatorPackage)

        // A custom platform: a name and an app are required; a repeated name gets an id of its own.
        for (count in 1..2) {
            clickOn("Add platform")
            clickOn("Create custom platform")
            clickOn("Save")
            awaitTexts(refused)
            type("", "Arcade Box")
            clickOn("Select an emulator")
            clickOn(emulator.packageName)
            clickOn("Save")
            AppTestSupport.awaitClock { platforms().filter { it.isCustom }.takeIf { it.size == count } }
        }
        assertEquals(listOf("custom_arcade_box" to "Arcade Box", "custom_arcade_box_2" to "Arcade Box"),
            platforms().filter { it.isCustom }.map { it.internalName to it.displayName })
    }
}
