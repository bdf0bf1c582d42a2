/*
 * Renders the dual-screen settings page from one DualScreenSettingsUiState and passes the user's
 * changes back through the DualScreenSettingsCallbacks it is given, so these composables keep no
 * settings values of their own. DualScreenSettingsSection reads the state, shows the enable toggle
 * card, and then uses the enabled flag to pick which widget list to show: the physical-screen list
 * when dual screen is on, otherwise the virtual-screen list. Extra cards appear only when their
 * conditions hold: the swap animation picker when dual screen is on, a notification-access card
 * for a now-playing board slot, and mirror settings for the main screen mirror widget. The two
 * card helpers read the sound manager from a composition local and hand it to the shared settings
 * rows.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.dualscreen.ScreenSwapStyle
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.home.settings.SettingsTopLevelSectionTitle
import com.obnelia.launcher.ui.home.settings.SettingsOptionRow
import com.obnelia.launcher.ui.home.settings.SettingsToggleRow
import com.obnelia.launcher.ui.modifiers.settingsSectionScroll
import com.obnelia.launcher.ui.secondary.widgets.BoardWidgetType
import com.obnelia.launcher.ui.secondary.widgets.SecondaryScreenMode
import com.obnelia.launcher.ui.secondary.widgets.SecondaryWidget
import com.obnelia.launcher.ui.secondary.widgets.WidgetBoardSlotAssignment

/**
 * This is the order in which the swap styles are passed to SettingsOptionRow. A style left out of
 * this list cannot be picked from the card, even though label() still maps it.
 */
private val SCREEN_SWAP_STYLE_OPTIONS = listOf(
    ScreenSwapStyle.CrossHingeSlide,
    ScreenSwapStyle.ClamshellFold,
    ScreenSwapStyle.DepthDissolve,
    ScreenSwapStyle.Instant,
)

@Composable
internal fun DualScreenSettingsSection(
    dualScreenUiState: DualScreenSettingsUiState,
    callbacks: DualScreenSettingsCallbacks
) {
    // The scroll state is remembered so the scroll position survives recomposition. It is handed
    // to settingsSectionScroll rather than used directly.
    val scrollState = rememberScrollState()
    val isSecondScreenConnected = dualScreenUiState.isSecondScreenConnected
    val isDualScreenEnabled = dualScreenUiState.isDualScreenEnabled
    val virtualScreenConfig = dualScreenUiState.virtualScreenConfig
    val physicalScreenConfig = dualScreenUiState.physicalScreenConfig
    val supportsExternalAppWidgets = dualScreenUiState.supportsExternalAppWidgets
    val externalWidgetBoardConfig = dualScreenUiState.externalWidgetBoardConfig
    val mainScreenMirrorConfig = dualScreenUiState.mainScreenMirrorConfig
    val mainScreenMirrorProjectionPermissionState = dualScreenUiState.mainScreenMirrorProjectionPermissionState
    val isMainScreenMirrorAccessibilityServiceEnabled =
        dualScreenUiState.isMainScreenMirrorAccessibilityServiceEnabled

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .settingsSectionScroll(scrollState),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        SettingsTopLevelSectionTitle(title = stringResource(R.string.settings_dual_screen_title))
        DualScreenOverviewCard(
            isSecondScreenConnected = isSecondScreenConnected,
            isDualScreenEnabled = isDualScreenEnabled,
            onDualScreenEnabledChanged = callbacks.onDualScreenEnabledChanged
        )
        // The swap animation card only appears when dual screen is on. With it off, the stored
        // style is still in the state but cannot be changed here.
        if (isDualScreenEnabled) {
            ScreenSwapAnimationCard(
                selectedStyle = dualScreenUiState.screenSwapAnimationStyle,
                onStyleChanged = callbacks.onScreenSwapAnimationStyleChanged
            )
        }
        // The same flag picks exactly one of the two widget lists, each with its own toggle and
        // reorder callbacks. Both lists get the same showAll value from
        // supportsExternalAppWidgets.
        if (isDualScreenEnabled) {
            DualScreenWidgetConfigurationSection(
                title = stringResource(R.string.settings_dual_screen_physical_widgets_title),
                description = stringResource(R.string.settings_dual_screen_physical_widgets_desc),
                mode = SecondaryScreenMode.PHYSICAL,
                currentConfig = physicalScreenConfig,
                showAll = supportsExternalAppWidgets,
                onToggle = callbacks.onPhysicalWidgetToggled,
                onReorder = callbacks.onPhysicalWidgetOrderChanged
            )
        } else {
            DualScreenWidgetConfigurationSection(
                title = stringResource(R.string.settings_dual_screen_virtual_widgets_title),
                description = stringResource(R.string.settings_dual_screen_virtual_widgets_desc),
                mode = SecondaryScreenMode.VIRTUAL,
                currentConfig = virtualScreenConfig,
                showAll = supportsExternalAppWidgets,
                onToggle = callbacks.onVirtualWidgetToggled,
                onReorder = callbacks.onVirtualWidgetOrderChanged
            )
        }
        // This follows the same branch as the widget list above, so the check reads the list the
        // user is currently editing. For example, if dual screen is off and the board sits only in
        // the physical list, the result is false and the notification card stays hidden.
        val hasExternalWidgetBoard = if (isDualScreenEnabled) {
            physicalScreenConfig.widgets.contains(SecondaryWidget.ExternalWidgetBoard)
        } else {
            virtualScreenConfig.widgets.contains(SecondaryWidget.ExternalWidgetBoard)
        }
        // The safe cast turns every slot that is not a BoardWidget assignment into null, and null
        // never equals NowPlayingWidget, so those slots are skipped. With no configured slots,
        // any() returns false.
        val hasNowPlayingWidget = externalWidgetBoardConfig.configuredSlots()
            .any { slot ->
                (slot.assignment as? WidgetBoardSlotAssignment.BoardWidget)
                    ?.widgetType == BoardWidgetType.NowPlayingWidget
            }
        // Both conditions are needed, because a now-playing slot in the board config has no effect
        // while the board widget is absent from the active list.
        if (hasExternalWidgetBoard && hasNowPlayingWidget) {
            DualScreenNowPlayingNotificationAccessCard()
        }
        // Unlike the board check, this reads only the physical list. The enabled flag on the next
        // line therefore keeps the mirror card hidden while the virtual list is the one being
        // shown.
        val hasMainScreenMirror =
            physicalScreenConfig.widgets.contains(SecondaryWidget.MainScreenMirror)
        if (isDualScreenEnabled && hasMainScreenMirror) {
            MirrorWidgetSettingsCard(
                config = mainScreenMirrorConfig,
                onAnchorPresetChanged = callbacks.onMainScreenMirrorAnchorPresetChanged,
                onZoomLevelChanged = callbacks.onMainScreenMirrorZoomLevelChanged,
                onTouchForwardingChanged = callbacks.onMainScreenMirrorTouchForwardingChanged,
                onRequestProjectionPermission = callbacks.onRequestMainScreenMirrorProjectionPermission,
                projectionPermissionState = mainScreenMirrorProjectionPermissionState,
                isAccessibilityServiceEnabled = isMainScreenMirrorAccessibilityServiceEnabled,
                onReset = callbacks.onResetMainScreenMirrorConfig,
                onOpenAccessibilitySettings = callbacks.onOpenAccessibilitySettings
            )
        }
    }
}

/**
 * The card holds a title, a description and a single-choice row over SCREEN_SWAP_STYLE_OPTIONS. A
 * selection is passed straight to onStyleChanged, and the highlighted option only changes once the
 * caller supplies a new selectedStyle.
 */
@Composable
private fun ScreenSwapAnimationCard(
    selectedStyle: ScreenSwapStyle,
    onStyleChanged: (ScreenSwapStyle) -> Unit,
) {
    val soundManager = LocalSoundManager.current
    SettingsSectionCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.settings_dual_screen_swap_animation_title),
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = stringResource(R.string.settings_dual_screen_swap_animation_desc),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            SettingsOptionRow(
                options = SCREEN_SWAP_STYLE_OPTIONS,
                selectedOption = selectedStyle,
                onOptionSelected = onStyleChanged,
                optionLabel = { it.label() },
                soundManager = soundManager,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

/**
 * This is composable because stringResource needs a composition, so it can only be called from
 * composable code such as the optionLabel lambda. As a when expression without an else branch, it
 * must cover every ScreenSwapStyle value to compile. Instant is labelled with the "off" string.
 */
@Composable
private fun ScreenSwapStyle.label(): String = when (this) {
    ScreenSwapStyle.CrossHingeSlide -> stringResource(R.string.settings_dual_screen_swap_animation_slide)
    ScreenSwapStyle.ClamshellFold -> stringResource(R.string.settings_dual_screen_swap_animation_fold)
    ScreenSwapStyle.DepthDissolve -> stringResource(R.string.settings_dual_screen_swap_animation_dissolve)
    ScreenSwapStyle.Instant -> stringResource(R.string.settings_dual_screen_swap_animation_off)
}

/**
 * The toggle shows isDualScreenEnabled and reports flips to onDualScreenEnabledChanged. It does
 * not change its own checked state, so the parent must recompose with new state.
 */
@Composable
private fun DualScreenOverviewCard(
    isSecondScreenConnected: Boolean,
    isDualScreenEnabled: Boolean,
    onDualScreenEnabledChanged: (Boolean) -> Unit
) {
    val soundManager = LocalSoundManager.current
    SettingsSectionCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            SettingsToggleRow(
                label = stringResource(R.string.settings_dual_screen_enable_title),
                checked = isDualScreenEnabled,
                onCheckedChange = onDualScreenEnabledChanged,
                soundManager = soundManager,
                description = stringResource(R.string.settings_dual_screen_enable_desc),
                textStyle = MaterialTheme.typography.titleMedium
            )
            // The no-display note is only informational. The toggle above receives no connection
            // flag, so the code here does not stop the user from enabling dual screen without a
            // second screen.
            if (!isSecondScreenConnected) {
                Text(
                    text = stringResource(R.string.settings_dual_screen_no_display),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}
