package com.obnelia.launcher.ui.home.viewmodels

import android.app.Application
import android.os.Looper
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.data.preferences.DualScreenPreferences
import com.obnelia.launcher.data.preferences.SecondaryScreenPreferences
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.input.ActionKey
import com.obnelia.launcher.input.ControllerPromptStyle
import com.obnelia.launcher.input.HotkeyButtonPair
import com.obnelia.launcher.input.LauncherButtonBinding
import com.obnelia.launcher.input.ModifierKey
import com.obnelia.launcher.ui.dualscreen.ScreenSwapStyle
import com.obnelia.launcher.ui.secondary.widgets.SecondaryWidget
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The settings panel's Audio, Controls and Dual screen sections: a change made through the settings view model is
 * shown in the panel's state and read back by the repositories after a restart.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsSectionsJobTest : AppTestSupport.AppTest() {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun sectionChangesAreShownAndSurviveARestart() {
        val settings = Robolectric.buildActivity(MainActivity::class.java).setup().get().settingsViewModel
        settings.setBackgroundMusicVolume(0.25f)
        settings.setBackgroundMusicLooping(false)
        settings.setBackgroundMusicOverrideDelaySeconds(2.5f)
        settings.setUiSoundVolume(0.75f)
        settings.setControllerPromptStyle(ControllerPromptStyle.PS)
        settings.setSwapFaceButtonPrompts(true)
        settings.setOpenSearchBinding(LauncherButtonBinding.X)
        settings.setVolumePair(HotkeyButtonPair.TriggersL2R2)
        settings.setBrightnessPair(HotkeyButtonPair.ShouldersL1R1)
        settings.setQuickMenuHotkeyModifier(ModifierKey.Back)
        settings.setQuickMenuKey(ActionKey.X)
        settings.setScreenSwapAnimationStyle(ScreenSwapStyle.Instant)
        settings.setPhysicalWidgetOrder(listOf(SecondaryWidget.MainScreenMirror, SecondaryWidget.Wall))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        val shown = settings.settingsUiState.value
        val restarted = AppSettingsRepository(app)
        val hotkeys = restarted.hotkeyConfig.value
        assertEquals(listOf(0.25f, 2.5f, 0.75f), listOf(shown.backgroundMusicVolume, shown.backgroundMusicOverrideDelaySeconds, shown.uiSoundVolume))
        assertEquals(listOf(0.25f, 2.5f, 0.75f), listOf(restarted.backgroundMusicVolume.value,
            restarted.backgroundMusicOverrideDelaySeconds.value, restarted.uiSoundVolume.value))
        assertEquals(listOf(false, false), listOf(shown.backgroundMusicLooping, restarted.backgroundMusicLooping.value))
        assertEquals(listOf(ControllerPromptStyle.PS, ControllerPromptStyle.PS), listOf(shown.controllerPromptStyle, restarted.controllerPromptStyle.value))
        assertEquals(listOf(true, true), listOf(shown.swapFaceButtonPrompts, restarted.swapFaceButtonPrompts.value))
        assertEquals(listOf(LauncherButtonBinding.X, LauncherButtonBinding.X), listOf(shown.openSearchBinding, restarted.openSearchBinding.value))
        assertEquals(shown.hotkeyConfig, hotkeys)
        assertEquals(listOf(ActionKey.L2, ActionKey.R2, ActionKey.L1, ActionKey.R1, ActionKey.X),
            listOf(hotkeys.volumeDownKey, hotkeys.volumeUpKey, hotkeys.brightnessDownKey, hotkeys.brightnessUpKey, hotkeys.quickMenuKey))
        assertEquals(ModifierKey.Back, hotkeys.quickMenuModifier)
        assertEquals(listOf(ScreenSwapStyle.Instant, ScreenSwapStyle.Instant),
            listOf(shown.screenSwapAnimationStyle, DualScreenPreferences(app).getScreenSwapAnimationStyle()))
        assertEquals(listOf(SecondaryWidget.MainScreenMirror, SecondaryWidget.Wall), SecondaryScreenPreferences(app).physicalScreenConfig.value.widgets)
    }
}
