/*
 * Builds the display-chrome block of the appearance settings: toggles for fullscreen, auto-hiding
 * the action bar, platforms list and status bar, a time-format dropdown, and a blur-reduction
 * toggle shown only on some API levels. Every setting value arrives as a parameter and every
 * change leaves through its matching callback, so a control only moves once the caller passes back
 * the new value. The only state kept here is the remembered expanded flag for the platforms-list
 * header. That flag, together with the platforms-list setting, decides whether the description
 * text and the target checklist are shown.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.background.supportsRichHazeRendering
import com.obnelia.launcher.ui.home.settings.SettingsDropdownSelector
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.home.settings.SettingsToggleRow
import com.obnelia.launcher.ui.theme.TimeFormat

/**
 * The same sound manager goes to every toggle row and to the header row, but not to the
 * time-format dropdown.
 */
@Composable
internal fun ThemeDisplayChromeSection(
    fullscreenMode: Boolean,
    onFullscreenModeChanged: (Boolean) -> Unit,
    autoHideActionBar: Boolean,
    onAutoHideActionBarChanged: (Boolean) -> Unit,
    autoHidePlatformsList: Boolean,
    onAutoHidePlatformsListChanged: (Boolean) -> Unit,
    autoHidePlatformsListTargets: Set<String>,
    onAutoHidePlatformsListTargetsChanged: (Set<String>) -> Unit,
    autoHideStatusBar: Boolean,
    onAutoHideStatusBarChanged: (Boolean) -> Unit,
    timeFormat: TimeFormat,
    onTimeFormatChanged: (TimeFormat) -> Unit,
    reduceBlurEffects: Boolean,
    onReduceBlurEffectsChanged: (Boolean) -> Unit,
    soundManager: SoundManager
) {
    SettingsSectionCard(modifier = Modifier.fillMaxWidth()) {
        // Children inside the platforms-list branch below are direct children of this column, so
        // the description text and the checklist also get 12dp gaps when they appear.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            SettingsToggleRow(
                label = stringResource(R.string.settings_fullscreen_mode),
                checked = fullscreenMode,
                onCheckedChange = onFullscreenModeChanged,
                soundManager = soundManager,
                description = stringResource(R.string.settings_fullscreen_mode_desc),
                textStyle = MaterialTheme.typography.titleMedium
            )

            SettingsToggleRow(
                label = stringResource(R.string.settings_auto_hide_action_bar),
                checked = autoHideActionBar,
                onCheckedChange = onAutoHideActionBarChanged,
                soundManager = soundManager,
                description = stringResource(R.string.settings_auto_hide_action_bar_desc),
                textStyle = MaterialTheme.typography.titleMedium
            )

            // Expandable header for the platforms-list toggle; switching it off also collapses the target checklist.
            var expanded by remember { mutableStateOf(false) }
            // The expand lambda is remembered without a key because it only flips local state. The
            // enable lambda is keyed on the caller's callback, so a new callback from the caller
            // replaces the remembered wrapper instead of a stale one being called.
            BackgroundEffectHeaderRow(
                title = stringResource(R.string.settings_auto_hide_platforms_list),
                enabled = autoHidePlatformsList,
                expanded = expanded,
                onExpandedChanged = remember { { expanded = !expanded } },
                onEnabledChanged = remember(onAutoHidePlatformsListChanged) {
                    { isOn: Boolean ->
                        onAutoHidePlatformsListChanged(isOn)
                        // Only switching off touches the expanded flag; switching on leaves it as
                        // is, so the checklist stays hidden until the header is expanded again.
                        if (!isOn) {
                            expanded = false
                        }
                    }
                },
                soundManager = soundManager
            )
            // Both conditions are needed because expanded is reset only through the enable
            // callback. If the caller turns the setting off some other way while expanded is true,
            // the content hides, then reappears as soon as the setting is back on.
            if (autoHidePlatformsList && expanded) {
                Text(
                    text = stringResource(R.string.settings_auto_hide_platforms_list_description),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // The checklist receives the current key set and passes whatever set it reports
                // straight to the caller's callback.
                AutoHideTargetChecklist(
                    title = stringResource(R.string.settings_auto_hide_platforms_list_apply_to_title),
                    selectedTargetKeys = autoHidePlatformsListTargets,
                    onTargetsChanged = onAutoHidePlatformsListTargetsChanged,
                    soundManager = soundManager
                )
            }

            SettingsToggleRow(
                label = stringResource(R.string.settings_auto_hide_status_bar),
                checked = autoHideStatusBar,
                onCheckedChange = onAutoHideStatusBarChanged,
                soundManager = soundManager,
                description = stringResource(R.string.settings_auto_hide_status_bar_description),
                textStyle = MaterialTheme.typography.titleMedium
            )

            // Offers every TimeFormat entry in declaration order, labelling each from its own
            // labelRes string.
            SettingsDropdownSelector(
                label = stringResource(R.string.settings_time_format),
                description = stringResource(R.string.settings_time_format_description),
                options = TimeFormat.entries,
                selected = timeFormat,
                onSelected = onTimeFormatChanged,
                displayText = { stringResource(it.labelRes) }
            )

            // On API levels where supportsRichHazeRendering returns false, the row is not
            // composed, so reduceBlurEffects is still accepted here but cannot be changed from
            // this section.
            if (supportsRichHazeRendering(Build.VERSION.SDK_INT)) {
                SettingsToggleRow(
                    label = stringResource(R.string.settings_reduce_blur_effects),
                    checked = reduceBlurEffects,
                    onCheckedChange = onReduceBlurEffectsChanged,
                    soundManager = soundManager,
                    description = stringResource(R.string.settings_reduce_blur_effects_desc),
                    textStyle = MaterialTheme.typography.titleMedium
                )
            }
        }
    }
}
