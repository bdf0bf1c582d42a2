package com.obnelia.launcher.ui.home.settings.sections

import android.provider.Settings
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.input.ActionKey
import com.obnelia.launcher.input.ControllerPromptStyle
import com.obnelia.launcher.input.HotkeyButtonPair
import com.obnelia.launcher.input.LauncherButtonBinding
import com.obnelia.launcher.input.ModifierKey
import com.obnelia.launcher.input.PlatformNavigationButtons
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.settings.ControlsTab
import com.obnelia.launcher.ui.home.settings.SettingsBannerCard
import com.obnelia.launcher.ui.home.settings.SettingsBannerVariant
import com.obnelia.launcher.ui.home.settings.SettingsLayoutDefaults
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.home.settings.SettingsTab
import com.obnelia.launcher.ui.home.settings.SettingsTabbedSection

/** The Controls settings group: button bindings on one tab, quick-action hotkeys on the other. */
@Suppress("LongParameterList")
@Composable
fun ControlsSettingsSection(
    tab: ControlsTab,
    onTabSelected: (ControlsTab) -> Unit,
    settingsTabNavigationButtons: SettingsTabNavigationButtons,
    onDismissHotkeyNormalizationMessage: () -> Unit,
    onVolumeHotkeyEnabledChanged: (Boolean) -> Unit,
    onVolumeModifierChanged: (ModifierKey) -> Unit,
    onVolumePairChanged: (HotkeyButtonPair) -> Unit,
    onBrightnessHotkeyEnabledChanged: (Boolean) -> Unit,
    onBrightnessModifierChanged: (ModifierKey) -> Unit,
    onBrightnessPairChanged: (HotkeyButtonPair) -> Unit,
    onBrightnessSecondaryDisplayChanged: (Boolean) -> Unit,
    onQuickMenuHotkeyEnabledChanged: (Boolean) -> Unit,
    onQuickMenuModifierChanged: (ModifierKey) -> Unit,
    onQuickMenuKeyChanged: (ActionKey) -> Unit,
    platformNavigationButtons: PlatformNavigationButtons,
    onSettingsTabNavigationButtonsChanged: (SettingsTabNavigationButtons) -> Unit,
    controllerPromptStyle: ControllerPromptStyle,
    onControllerPromptStyleChanged: (ControllerPromptStyle) -> Unit,
    swapFaceButtonPrompts: Boolean,
    onSwapFaceButtonPromptsChanged: (Boolean) -> Unit,
    openSettingsBinding: LauncherButtonBinding,
    onOpenSettingsBindingChanged: (LauncherButtonBinding) -> Unit,
    openAppDrawerBinding: LauncherButtonBinding?,
    onOpenAppDrawerBindingChanged: (LauncherButtonBinding?) -> Unit,
    openVirtualScreenBinding: LauncherButtonBinding?,
    onOpenVirtualScreenBindingChanged: (LauncherButtonBinding?) -> Unit,
    openSearchBinding: LauncherButtonBinding?,
    onOpenSearchBindingChanged: (LauncherButtonBinding?) -> Unit,
    searchShoulderChordEnabled: Boolean,
    onSearchShoulderChordEnabledChanged: (Boolean) -> Unit,
    settingsUiState: SettingsUiState,
) {
    val context = LocalContext.current
    val soundManager = LocalSoundManager.current
    val hotkeyCallbacks = remember(
        onVolumeHotkeyEnabledChanged, onVolumeModifierChanged, onVolumePairChanged,
        onBrightnessHotkeyEnabledChanged, onBrightnessModifierChanged, onBrightnessPairChanged,
        onBrightnessSecondaryDisplayChanged, onQuickMenuHotkeyEnabledChanged,
        onQuickMenuModifierChanged, onQuickMenuKeyChanged,
    ) {
        object : QuickActionHotkeyCallbacks {
            override val onBrightnessHotkeyEnabledChanged = onBrightnessHotkeyEnabledChanged
            override val onBrightnessPairChanged = onBrightnessPairChanged
            override val onBrightnessModifierChanged = onBrightnessModifierChanged
            override val onBrightnessSecondaryDisplayChanged = onBrightnessSecondaryDisplayChanged
            override val onVolumeHotkeyEnabledChanged = onVolumeHotkeyEnabledChanged
            override val onVolumePairChanged = onVolumePairChanged
            override val onVolumeModifierChanged = onVolumeModifierChanged
            override val onQuickMenuHotkeyEnabledChanged = onQuickMenuHotkeyEnabledChanged
            override val onQuickMenuKeyChanged = onQuickMenuKeyChanged
            override val onQuickMenuModifierChanged = onQuickMenuModifierChanged
        }
    }
    val tabs = listOf(
        SettingsTab(stringResource(R.string.settings_section_controls), tab == ControlsTab.Controls) {
            onTabSelected(ControlsTab.Controls)
        },
        SettingsTab(stringResource(R.string.mirror_widget_quick_actions_title), tab == ControlsTab.QuickActions) {
            onTabSelected(ControlsTab.QuickActions)
        },
    )
    SettingsTabbedSection(
        selectedTab = tab,
        tabs = tabs,
        tabNavigationButtons = settingsTabNavigationButtons,
    ) { activeTab ->
        when (activeTab) {
            ControlsTab.Controls -> ControlsButtonsTab(
                platformNavigationButtons = platformNavigationButtons,
                settingsTabNavigationButtons = settingsTabNavigationButtons,
                onSettingsTabNavigationButtonsChanged = onSettingsTabNavigationButtonsChanged,
                controllerPromptStyle = controllerPromptStyle,
                onControllerPromptStyleChanged = onControllerPromptStyleChanged,
                swapFaceButtonPrompts = swapFaceButtonPrompts,
                onSwapFaceButtonPromptsChanged = onSwapFaceButtonPromptsChanged,
                openSettingsBinding = openSettingsBinding,
                onOpenSettingsBindingChanged = onOpenSettingsBindingChanged,
                openAppDrawerBinding = openAppDrawerBinding,
                onOpenAppDrawerBindingChanged = onOpenAppDrawerBindingChanged,
                openVirtualScreenBinding = openVirtualScreenBinding,
                onOpenVirtualScreenBindingChanged = onOpenVirtualScreenBindingChanged,
                openSearchBinding = openSearchBinding,
                onOpenSearchBindingChanged = onOpenSearchBindingChanged,
                searchShoulderChordEnabled = searchShoulderChordEnabled,
                onSearchShoulderChordEnabledChanged = onSearchShoulderChordEnabledChanged,
            )
            ControlsTab.QuickActions -> {
                settingsUiState.hotkeyNormalizationMessage?.let { message ->
                    HotkeyNormalizationNoticeBanner(
                        message = message,
                        onDismiss = onDismissHotkeyNormalizationMessage,
                    )
                }
                val volumeContent = QuickActionsVolumeContent(
                    cardSpacing = SettingsLayoutDefaults.ItemSpacing,
                    hotkeyConfig = settingsUiState.hotkeyConfig,
                    hotkeyCallbacks = hotkeyCallbacks,
                    soundManager = soundManager,
                    isAccessibilityEnabled = isHotkeyAccessibilityServiceEnabled(context),
                )
                SettingsSectionCard(modifier = Modifier) {
                    volumeContent(this)
                }
                // The brightness hotkeys set the system brightness only once the app may write
                // system settings; until then they dim the launcher's own windows.
                if (settingsUiState.hotkeyConfig.brightnessEnabled && !Settings.System.canWrite(context)) {
                    SettingsBannerCard(
                        title = stringResource(R.string.settings_controls_hotkey_group_brightness),
                        message = null,
                        variant = SettingsBannerVariant.Warning,
                        modifier = Modifier.fillMaxWidth(),
                        trailingContent = { WriteSettingsGrantButton(context, soundManager)(this) },
                    )
                }
            }
        }
    }
}
