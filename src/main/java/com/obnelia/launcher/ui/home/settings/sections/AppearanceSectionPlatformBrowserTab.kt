/*
 * Renders the platform browser part of the appearance settings as a column of cards, reading every
 * shown value from an AppearancePlatformBrowserState snapshot and reporting each change through
 * the matching lambda in AppearancePlatformBrowserCallbacks. It holds no state of its own, so a
 * tapped option only appears selected once the caller recomposes with an updated state. The enable
 * switch and the view mode picker are always shown. The rest depends on the view mode: Grid adds
 * orientation, per-row count, card shape, three switches and grid card background and foreground
 * pickers, while Slides adds a background switch, a slides foreground picker and four info
 * switches. The same SoundManager is handed to every control.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.settings.SettingsChipItem
import com.obnelia.launcher.ui.home.settings.SettingsOptionRow
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.home.settings.SettingsSwitch
import com.obnelia.launcher.ui.home.settings.SettingsSwitchCard
import com.obnelia.launcher.ui.home.settings.navigation.settingsFocusNode

/**
 * Emits its cards straight into the caller's layout, so the caller decides spacing and scrolling.
 * When firstItemFocusRequester is given, it is attached to the enable switch, which is the first
 * focusable control here, so the caller can move focus into this tab.
 */
@Composable
internal fun AppearancePlatformBrowserTab(
    state: AppearancePlatformBrowserState,
    callbacks: AppearancePlatformBrowserCallbacks,
    soundManager: SoundManager,
    firstItemFocusRequester: FocusRequester? = null,
) {
    // ── Platform Browser settings ────────────────────────────────────────────
    SettingsSectionCard(modifier = Modifier.fillMaxWidth()) {
        // SpaceBetween keeps the title and description on the left and pushes the switch to the
        // far right edge of the card.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // The 4.dp spacing separates the title from the smaller, muted description under it.
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = stringResource(R.string.settings_platform_browser_enable_title),
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    text = stringResource(R.string.settings_platform_browser_enable_desc),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Toggling this switch only calls the callback; nothing else on this tab is disabled
            // or hidden by it.
            SettingsSwitch(
                checked = state.enablePlatformBrowser,
                onCheckedChange = callbacks.onEnablePlatformBrowserChanged,
                soundManager = soundManager,
                modifier = Modifier.then(
                    if (firstItemFocusRequester != null) {
                        // Besides the requester, the switch is tagged with settingsFocusNode under
                        // the key "appearance.platform_browser.first", so other code can refer to
                        // this node by that exact string.
                        Modifier.focusRequester(firstItemFocusRequester)
                            .settingsFocusNode("appearance.platform_browser.first")
                    } else {
                        // With no requester, Modifier.then(Modifier) adds nothing, so the switch
                        // gets neither the requester nor the focus node tag.
                        Modifier
                    },
                ),
            )
        }
    }

    SettingsSectionCard(
        title = stringResource(R.string.settings_platform_browser_view_mode),
        modifier = Modifier.fillMaxWidth(),
    ) {
        // The options follow the declaration order of PlatformBrowserViewMode.entries, so
        // reordering that enum reorders the buttons.
        SettingsOptionRow(
            options = com.obnelia.launcher.ui.home.PlatformBrowserViewMode.entries,
            selectedOption = state.platformBrowserViewMode,
            onOptionSelected = callbacks.onPlatformBrowserViewModeChanged,
            optionLabel = { mode ->
                when (mode) {
                    // The when is used as a value, so it must cover every enum entry; adding a
                    // view mode will not compile until it gets a label here.
                    com.obnelia.launcher.ui.home.PlatformBrowserViewMode.Slides -> stringResource(R.string.settings_platform_browser_mode_slides)
                    com.obnelia.launcher.ui.home.PlatformBrowserViewMode.Grid -> stringResource(R.string.settings_platform_browser_mode_grid)
                }
            },
            soundManager = soundManager,
        )
    }

    // Everything in this block exists only while Grid is selected; switching to Slides removes it
    // from composition, but the grid values stay in the state.
    if (state.platformBrowserViewMode == com.obnelia.launcher.ui.home.PlatformBrowserViewMode.Grid) {
        SettingsSectionCard(
            title = stringResource(R.string.settings_platform_grid_orientation),
            modifier = Modifier.fillMaxWidth(),
        ) {
            SettingsOptionRow(
                options = com.obnelia.launcher.ui.home.PlatformGridOrientation.entries,
                selectedOption = state.platformBrowserGridConfig.gridOrientation,
                onOptionSelected = callbacks.onPlatformBrowserGridOrientationChanged,
                optionLabel = { orientation ->
                    when (orientation) {
                        // Vertical and Horizontal are the only orientations; as with the view
                        // mode, a new entry needs a label here.
                        com.obnelia.launcher.ui.home.PlatformGridOrientation.Vertical -> stringResource(R.string.settings_platform_grid_orientation_vertical)
                        com.obnelia.launcher.ui.home.PlatformGridOrientation.Horizontal -> stringResource(R.string.settings_platform_grid_orientation_horizontal)
                    }
                },
                soundManager = soundManager,
            )
        }

        // Reading the orientation once lets the rows or columns card and the count range below
        // agree on it.
        val gridOrientation = state.platformBrowserGridConfig.gridOrientation
        val isHorizontal = gridOrientation == com.obnelia.launcher.ui.home.PlatformGridOrientation.Horizontal
        // The allowed count depends on both card shape and orientation, so changing either one can
        // shrink or move the range shown in the next card.
        val perRowItems = com.obnelia.launcher.ui.home.HomeLayoutDefaults.platformGridCountRange(
            cardShape = state.platformBrowserGridConfig.cardShape,
            orientation = gridOrientation,
        )

        // One stored field, columnsPerRow, is labelled as rows when the grid is horizontal and as
        // columns when it is vertical.
        SettingsSectionCard(
            title = stringResource(
                if (isHorizontal) R.string.settings_platform_grid_rows
                else R.string.settings_platform_grid_columns,
            ),
            description = stringResource(
                if (isHorizontal) R.string.settings_platform_grid_rows_hint
                else R.string.settings_platform_grid_columns_hint,
            ),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // coerceIn clamps a stored count that is outside the current range to its nearest end,
            // for display only. For example, with a range of 3..6 a stored 8 shows 6 as selected,
            // and the stored value is not written back until the user picks one.
            SettingsOptionRow(
                options = perRowItems.toList(),
                selectedOption = state.platformBrowserGridConfig.columnsPerRow.coerceIn(perRowItems),
                onOptionSelected = callbacks.onPlatformBrowserGridColumnsChanged,
                optionLabel = { count -> count.toString() },
                soundManager = soundManager,
                horizontalSpacing = 10.dp,
            )
        }
        SettingsSectionCard(
            title = stringResource(R.string.settings_platform_grid_card_shape),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Each shape has its own label, and the shape chosen here feeds the count range
            // computed above.
            SettingsOptionRow(
                options = com.obnelia.launcher.ui.home.PlatformGridCardShape.entries,
                selectedOption = state.platformBrowserGridConfig.cardShape,
                onOptionSelected = callbacks.onPlatformBrowserGridCardShapeChanged,
                optionLabel = { shape ->
                    when (shape) {
                        com.obnelia.launcher.ui.home.PlatformGridCardShape.Landscape -> stringResource(R.string.settings_platform_grid_card_shape_landscape)
                        com.obnelia.launcher.ui.home.PlatformGridCardShape.Square -> stringResource(R.string.settings_platform_grid_card_shape_square)
                        com.obnelia.launcher.ui.home.PlatformGridCardShape.Vertical -> stringResource(R.string.settings_platform_grid_card_shape_vertical)
                    }
                },
                soundManager = soundManager,
            )
        }
        // This and the next two switches write straight to their own grid config flags and do not
        // constrain each other.
        SettingsSwitchCard(
            label = stringResource(R.string.settings_platform_grid_animate_active_card),
            checked = state.platformBrowserGridConfig.animateActiveCard,
            onCheckedChange = callbacks.onPlatformBrowserGridAnimateActiveCardChanged,
            soundManager = soundManager,
        )
        SettingsSwitchCard(
            label = stringResource(R.string.settings_platform_grid_animate_all_backgrounds),
            checked = state.platformBrowserGridConfig.animateAllBackgrounds,
            onCheckedChange = callbacks.onPlatformBrowserGridAnimateAllBackgroundsChanged,
            soundManager = soundManager,
        )
        SettingsSwitchCard(
            label = stringResource(R.string.settings_game_card_outline),
            checked = state.platformBrowserGridConfig.showCardOutline,
            onCheckedChange = callbacks.onPlatformBrowserGridShowCardOutlineChanged,
            soundManager = soundManager,
        )
        // Background toggle; hiding it is blocked while the foreground is hidden
        SettingsSectionCard(
            title = stringResource(R.string.platform_card_background_label),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Two chips that share the width equally act as a two-way choice bound to a single
            // boolean.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each chip sends a fixed value instead of toggling, so tapping the chip that is
                // already selected sends the same value again.
                SettingsChipItem(
                    label = stringResource(R.string.platform_card_background_display),
                    checked = state.platformCardShowBackground,
                    onClick = { callbacks.onPlatformCardShowBackgroundChanged(true) },
                    soundManager = soundManager,
                    modifier = Modifier.weight(1f),
                )
                // When the foreground is Hide, this chip is disabled, so the user cannot hide the
                // background from here while nothing else would show on the card.
                SettingsChipItem(
                    label = stringResource(R.string.platform_card_background_hide),
                    checked = !state.platformCardShowBackground,
                    onClick = { callbacks.onPlatformCardShowBackgroundChanged(false) },
                    soundManager = soundManager,
                    modifier = Modifier.weight(1f),
                    enabled = state.platformCardForeground != com.obnelia.launcher.ui.home.PlatformCardForeground.Hide,
                )
            }
        }

        // Foreground picker is always available: Hide can coexist with background.
        SettingsSectionCard(
            title = stringResource(R.string.platform_card_foreground_label),
            modifier = Modifier.fillMaxWidth(),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // One equal-width chip for each PlatformCardForeground entry; only the chip
                // matching platformCardForeground is checked.
                com.obnelia.launcher.ui.home.PlatformCardForeground.entries.forEach { mode ->
                    SettingsChipItem(
                        label = when (mode) {
                            com.obnelia.launcher.ui.home.PlatformCardForeground.Title -> stringResource(R.string.platform_card_content_mode_title)
                            com.obnelia.launcher.ui.home.PlatformCardForeground.Logo -> stringResource(R.string.platform_card_content_mode_logo)
                            com.obnelia.launcher.ui.home.PlatformCardForeground.Icon -> stringResource(R.string.platform_card_content_mode_icon)
                            // Hide is enabled only while the background is shown. Together with
                            // the rule on the background chips, this means Hide for both can't be
                            // chosen here, though a state that already has both hidden still
                            // renders.
                            com.obnelia.launcher.ui.home.PlatformCardForeground.Hide -> stringResource(R.string.platform_card_foreground_hide)
                        },
                        checked = mode == state.platformCardForeground,
                        onClick = { callbacks.onPlatformCardForegroundChanged(mode) },
                        soundManager = soundManager,
                        modifier = Modifier.weight(1f),
                        enabled = mode != com.obnelia.launcher.ui.home.PlatformCardForeground.Hide || state.platformCardShowBackground,
                    )
                }
            }
        }
    }


    // The Slides block reads separate fields (showPlatformBackground, platformSlidesForeground),
    // so each mode keeps its own background and foreground choice.
    if (state.platformBrowserViewMode == com.obnelia.launcher.ui.home.PlatformBrowserViewMode.Slides) {
        // Unlike the grid background chips, this switch is never disabled, so it can turn the
        // background off while the slides foreground is Hide.
        SettingsSwitchCard(
            label = stringResource(R.string.platform_browser_show_background),
            checked = state.showPlatformBackground,
            onCheckedChange = callbacks.onShowPlatformBackgroundChanged,
            soundManager = soundManager,
            modifier = Modifier.fillMaxWidth(),
        )

        // Foreground picker is always available: Hide can coexist with background.
        SettingsSectionCard(
            title = stringResource(R.string.platform_card_foreground_label),
            modifier = Modifier.fillMaxWidth(),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Uses the same labels as the grid picker but binds to platformSlidesForeground
                // and onPlatformSlidesForegroundChanged instead.
                com.obnelia.launcher.ui.home.PlatformCardForeground.entries.forEach { mode ->
                    SettingsChipItem(
                        label = when (mode) {
                            com.obnelia.launcher.ui.home.PlatformCardForeground.Title -> stringResource(R.string.platform_card_content_mode_title)
                            com.obnelia.launcher.ui.home.PlatformCardForeground.Logo -> stringResource(R.string.platform_card_content_mode_logo)
                            com.obnelia.launcher.ui.home.PlatformCardForeground.Icon -> stringResource(R.string.platform_card_content_mode_icon)
                            // If the background is turned off while Hide is selected, Hide stays
                            // checked but is shown disabled until another option is picked.
                            com.obnelia.launcher.ui.home.PlatformCardForeground.Hide -> stringResource(R.string.platform_card_foreground_hide)
                        },
                        checked = mode == state.platformSlidesForeground,
                        onClick = { callbacks.onPlatformSlidesForegroundChanged(mode) },
                        soundManager = soundManager,
                        modifier = Modifier.weight(1f),
                        enabled = mode != com.obnelia.launcher.ui.home.PlatformCardForeground.Hide || state.showPlatformBackground,
                    )
                }
            }
        }


            // This and the next three switches appear only in Slides mode; each flag is
            // independent and goes straight to its callback.
            SettingsSwitchCard(
                label = stringResource(R.string.platform_browser_show_game_count),
                checked = state.showPlatformGameCount,
                onCheckedChange = callbacks.onShowPlatformGameCountChanged,
                soundManager = soundManager,
                modifier = Modifier.fillMaxWidth(),
            )
            SettingsSwitchCard(
                label = stringResource(R.string.platform_browser_show_random_button),
                checked = state.showPlatformRandomButton,
                onCheckedChange = callbacks.onShowPlatformRandomButtonChanged,
                soundManager = soundManager,
                modifier = Modifier.fillMaxWidth(),
            )
            // The preview flag is stored like the others; nothing on this tab depends on its
            // value.
            SettingsSwitchCard(
                label = stringResource(R.string.platform_browser_show_game_preview),
                checked = state.showPlatformGamePreview,
                onCheckedChange = callbacks.onShowPlatformGamePreviewChanged,
                soundManager = soundManager,
                modifier = Modifier.fillMaxWidth(),
            )
            SettingsSwitchCard(
                label = stringResource(R.string.platform_browser_show_last_played),
                checked = state.showPlatformLastPlayed,
                onCheckedChange = callbacks.onShowPlatformLastPlayedChanged,
                soundManager = soundManager,
                modifier = Modifier.fillMaxWidth(),
            )
        }
}
