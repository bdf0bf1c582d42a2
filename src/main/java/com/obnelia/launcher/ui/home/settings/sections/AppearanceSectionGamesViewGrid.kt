/*
 * Builds the grid-view part of the appearance settings as a stateless form. Each control reads its
 * current value from one GridLayoutConfig and reports edits through the matching callback in
 * AppearanceGridViewCallbacks, so a change only shows once the caller passes back an updated
 * config. The detail pane mode drives two dependent blocks: the pane media toggles appear only
 * while the mode is visible, and the metadata field toggles stay on screen but are enabled only in
 * that case.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.GridDetailPaneMode
import com.obnelia.launcher.ui.home.GridDetailPaneEnableAndSideRow
import com.obnelia.launcher.ui.home.GridLayoutConfig
import com.obnelia.launcher.ui.home.GridTitleDisplay
import com.obnelia.launcher.ui.home.GridDetailPaneSideOptions
import com.obnelia.launcher.ui.home.metadata.GameMetadataFieldToggles
import com.obnelia.launcher.ui.home.settings.SettingsSubsection
import com.obnelia.launcher.ui.home.settings.SettingsOptionRow
import com.obnelia.launcher.ui.home.settings.SettingsSliderField
import com.obnelia.launcher.ui.home.settings.SettingsToggleRow

/** Grid scale, card toggles, title display, and detail pane options with metadata grouped below. */
@Composable
fun GridLayoutOptions(
    gridLayoutConfig: GridLayoutConfig,
    callbacks: AppearanceGridViewCallbacks,
    soundManager: SoundManager,
) {
    // The slider is bounded to 80 through 160, and its value goes unchanged to
    // onGridCardSizeChanged.
    SettingsSliderField(
        title = stringResource(R.string.grid_scale_title),
        subtitle = stringResource(R.string.grid_scale_hint),
        value = gridLayoutConfig.cardSizeDp,
        onValueChange = callbacks.onGridCardSizeChanged,
        valueRange = 80f..160f,
        stepSize = 0.05f,
    )
    SettingsToggleRow(
        label = stringResource(R.string.grid_animate_active_card),
        description = stringResource(R.string.settings_grid_animate_desc),
        checked = gridLayoutConfig.animateActiveCard,
        onCheckedChange = callbacks.onGridAnimateActiveCardChanged,
        soundManager = soundManager,
        textStyle = MaterialTheme.typography.titleMedium,
    )
    SettingsToggleRow(
        label = stringResource(R.string.settings_game_card_outline),
        description = stringResource(R.string.settings_game_card_outline_description),
        checked = gridLayoutConfig.showCardOutline,
        onCheckedChange = callbacks.onGridShowCardOutlineChanged,
        soundManager = soundManager,
        textStyle = MaterialTheme.typography.titleMedium,
    )
    // The toggle reduces the title display setting to two states. It is checked only for Focused,
    // so any other value shows as unchecked. Switching it on sends Focused and switching it off
    // sends Off.
    SettingsToggleRow(
        label = stringResource(R.string.grid_focused_title_label),
        description = stringResource(R.string.grid_focused_title_desc),
        checked = gridLayoutConfig.titleDisplay == GridTitleDisplay.Focused,
        onCheckedChange = { enabled ->
            callbacks.onGridTitleDisplayChanged(
                if (enabled) GridTitleDisplay.Focused else GridTitleDisplay.Off,
            )
        },
        soundManager = soundManager,
        textStyle = MaterialTheme.typography.titleMedium,
    )
    GridDetailPaneSection(
        detailPaneMode = gridLayoutConfig.detailPaneMode,
        onDetailPaneModeChanged = callbacks.onGridDetailPaneModeChanged,
        soundManager = soundManager,
    )
    // Hiding this group leaves paneShowCover, paneShowScreenshotVideo and paneShowLogo untouched,
    // so their stored values return when the pane is visible again.
    AnimatedVisibility(visible = gridLayoutConfig.detailPaneMode.isVisible) {
        PaneMediaToggleGroup(
            showCover = gridLayoutConfig.paneShowCover,
            onShowCoverChanged = callbacks.onGridPaneShowCoverChanged,
            showScreenshotVideo = gridLayoutConfig.paneShowScreenshotVideo,
            onShowScreenshotVideoChanged = callbacks.onGridPaneShowScreenshotVideoChanged,
            showLogo = gridLayoutConfig.paneShowLogo,
            onShowLogoChanged = callbacks.onGridPaneShowLogoChanged,
            soundManager = soundManager,
        )
    }
    // Unlike the media group, these toggles are not hidden when the pane is off. They stay in
    // place with enabled set to false.
    GameMetadataFieldToggles(
        selected = gridLayoutConfig.metadataFields,
        onChanged = callbacks.onGridMetadataFieldsChanged,
        soundManager = soundManager,
        enabled = gridLayoutConfig.detailPaneMode.isVisible,
    )
}

/**
 * Wraps the pane mode controls in a titled subsection. The shared enable-and-side row handles the
 * enable toggle, and this function supplies only its label and the side picker content.
 */
@Composable
private fun GridDetailPaneSection(
    detailPaneMode: GridDetailPaneMode,
    onDetailPaneModeChanged: (GridDetailPaneMode) -> Unit,
    soundManager: SoundManager,
) {
    // Read in the section's composable scope and captured by the sideSelector lambda below, where
    // it sets the gap between the label and the options.
    val buttonSpacing = dimensionResource(R.dimen.grid_detail_pane_section_button_spacing)
    SettingsSubsection(
        title = stringResource(R.string.grid_detail_pane_section_title),
        description = stringResource(R.string.grid_detail_pane_section_desc),
    ) {
        // The row calls sideSelector with the mode it is showing and its own side-selection
        // callback. Both go straight to SettingsOptionRow, so the effect of a side pick is decided
        // by that row's callback, not by this function.
        GridDetailPaneEnableAndSideRow(
            detailPaneMode = detailPaneMode,
            onDetailPaneModeChanged = onDetailPaneModeChanged,
            soundManager = soundManager,
            enableLabel = stringResource(R.string.grid_detail_pane_enable_label),
            sideSelector = { currentMode, onSideSelected ->
                Column(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = stringResource(R.string.grid_detail_pane_side_label),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(Modifier.height(buttonSpacing))
                    // The choices come from the shared GridDetailPaneSideOptions list, and each
                    // label is resolved from that mode's labelResId.
                    SettingsOptionRow(
                        options = GridDetailPaneSideOptions,
                        selectedOption = currentMode,
                        onOptionSelected = onSideSelected,
                        optionLabel = { mode -> stringResource(mode.labelResId) },
                        soundManager = soundManager,
                    )
                }
            },
        )
    }
}
