/*
 * Builds the list-view section of the appearance settings as one column of controls. Each control
 * reads its current value from ListLayoutConfig and reports changes through the matching
 * AppearanceListViewCallbacks entry, and every control gets the same SoundManager. Neither
 * composable here holds state of its own, so a control only shows a new value after the caller
 * recomposes with an updated config. The cover-side and pane-width pickers sit in a private
 * composable that shows them only while paneHasEnabledMedia reports pane media from the three
 * media flags.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.ListCoverSide
import com.obnelia.launcher.ui.home.ListLayoutConfig
import com.obnelia.launcher.ui.home.ListNameDisplay
import com.obnelia.launcher.ui.home.ListPaneWidth
import com.obnelia.launcher.ui.home.metadata.GameMetadataFieldToggles
import com.obnelia.launcher.ui.home.panemedia.paneHasEnabledMedia
import com.obnelia.launcher.ui.home.settings.SettingsOptionRow
import com.obnelia.launcher.ui.home.settings.SettingsToggleRow

/**
 * Rows appear in a fixed order with 12dp between them: media toggles, name display, placement
 * pickers, card animation, outline, title shading and metadata fields. Every checked or selected
 * value comes straight from listLayoutConfig, so a callback that does not update the config leaves
 * its control showing the old value.
 */
@Composable
fun ListLayoutOptions(
    listLayoutConfig: ListLayoutConfig,
    callbacks: AppearanceListViewCallbacks,
    soundManager: SoundManager,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Pane media toggles: cover art, screenshot/video and logo.
        PaneMediaToggleGroup(
            showCover = listLayoutConfig.showCoverArt,
            onShowCoverChanged = callbacks.onListShowCoverArtChanged,
            showScreenshotVideo = listLayoutConfig.showScreenshotVideo,
            onShowScreenshotVideoChanged = callbacks.onListShowScreenshotVideoChanged,
            showLogo = listLayoutConfig.showLogo,
            onShowLogoChanged = callbacks.onListShowLogoChanged,
            soundManager = soundManager,
        )

        // Name display mode picker.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // This inner column uses Arrangement.Top rather than the outer 12dp spacing, so the
            // 8dp spacer below sets the gap between the label and its options.
            Text(
                text = stringResource(R.string.list_name_display_label),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(8.dp))
            // Offers every ListNameDisplay entry in declaration order. Each option's text is
            // resolved from that entry's labelResId, and the let only passes the id through to
            // stringResource.
            SettingsOptionRow(
                options = ListNameDisplay.entries.toList(),
                selectedOption = listLayoutConfig.nameDisplay,
                onOptionSelected = callbacks.onListNameDisplayChanged,
                optionLabel = { it.labelResId.let { id -> stringResource(id) } },
                soundManager = soundManager,
            )
        }

        // Cover side + pane width — only meaningful when at least one pane
        // element is actually going to render. Animates in/out as the user
        // flips any of the three toggles.
        ListPanePlacementOptions(
            listLayoutConfig = listLayoutConfig,
            onListCoverSideChanged = callbacks.onListCoverSideChanged,
            onListPaneWidthChanged = callbacks.onListPaneWidthChanged,
            soundManager = soundManager,
        )

        // Animate active game card toggle.
        SettingsToggleRow(
            label = stringResource(R.string.list_animate_active_card),
            description = stringResource(R.string.settings_list_animate_desc),
            checked = listLayoutConfig.animateActiveCard,
            onCheckedChange = callbacks.onListAnimateActiveCardChanged,
            soundManager = soundManager,
            textStyle = MaterialTheme.typography.titleMedium,
        )
        // Uses the same titleMedium style as the animation toggle above, so the two toggle rows
        // look alike.
        SettingsToggleRow(
            label = stringResource(R.string.settings_game_card_outline),
            description = stringResource(R.string.settings_game_card_outline_description),
            checked = listLayoutConfig.showCardOutline,
            onCheckedChange = callbacks.onListShowCardOutlineChanged,
            soundManager = soundManager,
            textStyle = MaterialTheme.typography.titleMedium,
        )
        // The on/off flag and the strength are read and reported separately, each with its own
        // callback. The caller therefore has to update both fields in the config for this control
        // to stay in step.
        TitleReadabilityShadingOptions(
            shadingEnabled = listLayoutConfig.titleReadabilityShadingEnabled,
            strength = listLayoutConfig.titleReadabilityShadingStrength,
            onShadingEnabledChanged = callbacks.onListTitleReadabilityShadingEnabledChanged,
            onStrengthChanged = callbacks.onListTitleReadabilityShadingStrengthChanged,
            soundManager = soundManager,
            description = stringResource(R.string.settings_list_title_readability_shading_desc),
        )

        // Passes the config's current metadataFields selection and forwards changes unchanged to
        // onListMetadataFieldsChanged.
        GameMetadataFieldToggles(
            selected = listLayoutConfig.metadataFields,
            onChanged = callbacks.onListMetadataFieldsChanged,
            soundManager = soundManager,
        )
    }
}

@Composable
private fun ListPanePlacementOptions(
    listLayoutConfig: ListLayoutConfig,
    onListCoverSideChanged: (ListCoverSide) -> Unit,
    onListPaneWidthChanged: (ListPaneWidth) -> Unit,
    soundManager: SoundManager,
) {
    // Visibility is recomputed on every recomposition from the three media flags. If turning the
    // last media flag off makes paneHasEnabledMedia return false, both pickers animate out. Their
    // coverSide and paneWidth values stay in the config and show again when the pickers return.
    AnimatedVisibility(
        visible = paneHasEnabledMedia(
            listLayoutConfig.showCoverArt,
            listLayoutConfig.showScreenshotVideo,
            listLayoutConfig.showLogo,
        ),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Offers every ListCoverSide entry in declaration order. Unlike the pane-width row
            // below, this row has no description.
            LabeledOptionRow(
                label = stringResource(R.string.list_cover_side_label),
                options = ListCoverSide.entries.toList(),
                selected = listLayoutConfig.coverSide,
                onSelected = onListCoverSideChanged,
                optionLabel = { stringResource(it.labelResId) },
                soundManager = soundManager,
            )
            // Offers every ListPaneWidth entry and adds an explanatory description under its
            // label.
            LabeledOptionRow(
                label = stringResource(R.string.list_pane_width_label),
                options = ListPaneWidth.entries.toList(),
                selected = listLayoutConfig.paneWidth,
                onSelected = onListPaneWidthChanged,
                optionLabel = { stringResource(it.labelResId) },
                description = stringResource(R.string.list_pane_width_desc),
                soundManager = soundManager,
            )
        }
    }
}
