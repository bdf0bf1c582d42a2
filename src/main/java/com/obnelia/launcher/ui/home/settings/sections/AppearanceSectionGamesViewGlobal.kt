/*
 * Builds the global part of the games-view settings: one card holding a sort-order picker, a
 * title-overflow picker and two on/off toggles. Every control is stateless here: it shows the
 * value passed in and reports user changes only through the matching callback, so the caller must
 * feed the new value back for the selection to move. The same sound manager goes to all four rows.
 * An optional focus requester is attached to the sort-order row alone.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.GameSortOrder
import com.obnelia.launcher.ui.home.TitleOverflowMode
import com.obnelia.launcher.ui.home.labelResId
import com.obnelia.launcher.ui.home.settings.SettingsOptionRow
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.home.settings.SettingsToggleRow
import com.obnelia.launcher.ui.home.settings.navigation.settingsFocusNode

/**
 * The caller owns every value. Passing null for the focus requester leaves the section without a
 * registered first item.
 */
@Composable
fun GamesViewGlobalSection(
    gameSortOrder: GameSortOrder,
    onGameSortOrderChanged: (GameSortOrder) -> Unit,
    titleOverflowMode: TitleOverflowMode,
    onTitleOverflowModeChanged: (TitleOverflowMode) -> Unit,
    showGameCounter: Boolean,
    onShowGameCounterChanged: (Boolean) -> Unit,
    launchAnimationEnabled: Boolean,
    onLaunchAnimationEnabledChanged: (Boolean) -> Unit,
    soundManager: SoundManager,
    firstItemFocusRequester: FocusRequester? = null,
) {
    // Read once and given to the card as the gap between its four child blocks, so all rows share
    // one spacing.
    val itemSpacing = dimensionResource(R.dimen.settings_item_spacing)
    SettingsSectionCard(
        stringResource(R.string.settings_games_view_group_global),
        stringResource(R.string.settings_games_view_group_global_desc),
        modifier = Modifier.fillMaxWidth(),
        spacing = itemSpacing,
    ) {
        // Label and picker are grouped in a column, so the card's spacing falls between settings
        // and not between a label and its options.
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(
                stringResource(R.string.settings_appearance_sort_order),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(8.dp))
            // Offers every constant of the enum, in declaration order, each labelled by its own
            // string resource. If a requester is given, the row gets both the requester and the
            // "appearance.games_view.first" key. If it is null, it gets a plain Modifier and
            // neither.
            SettingsOptionRow(
                options = GameSortOrder.entries,
                selectedOption = gameSortOrder,
                onOptionSelected = onGameSortOrderChanged,
                optionLabel = { stringResource(it.labelResId()) },
                soundManager = soundManager,
                // The first option is registered so focus can be restored to it
                modifier = firstItemFocusRequester?.let { Modifier.focusRequester(it).settingsFocusNode("appearance.games_view.first") } ?: Modifier,
            )
        }
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(
                stringResource(R.string.settings_title_overflow_mode),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(8.dp))
            // Built like the sort-order row but with no focus modifier, so focus can't be sent
            // straight to it from outside.
            SettingsOptionRow(
                options = TitleOverflowMode.entries,
                selectedOption = titleOverflowMode,
                onOptionSelected = onTitleOverflowModeChanged,
                optionLabel = { stringResource(it.labelResId()) },
                soundManager = soundManager,
            )
        }
        // The card's own description line, with titleMedium text to match the toggle below.
        SettingsToggleRow(
            label = stringResource(R.string.settings_games_view_show_game_counter),
            checked = showGameCounter,
            onCheckedChange = onShowGameCounterChanged,
            soundManager = soundManager,
            description = stringResource(R.string.settings_games_view_show_game_counter_desc),
            textStyle = MaterialTheme.typography.titleMedium,
        )
        // Shown after the counter toggle, in the same style, so both switches look alike.
        SettingsToggleRow(
            label = stringResource(R.string.settings_launch_animation),
            checked = launchAnimationEnabled,
            onCheckedChange = onLaunchAnimationEnabledChanged,
            soundManager = soundManager,
            description = stringResource(R.string.settings_launch_animation_desc),
            textStyle = MaterialTheme.typography.titleMedium,
        )
    }
}
