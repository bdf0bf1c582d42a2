/*
 * Renders the background-music part of the audio settings as one card. Everything it shows comes
 * from a BackgroundMusicCardState, and every user action goes out through its own callback, so the
 * card keeps no state beyond the sound manager read from the composition. Three conditions decide
 * which controls are enabled: the assets base path enables import and the library button, a
 * selected URI enables clear, and having any music source enables the playback options. Callers
 * get two focus requesters with node ids, one on the select button and one on the enable toggle,
 * so they can move focus there.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.home.settings.SettingsActionButtonRow
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.home.settings.SettingsSliderField
import com.obnelia.launcher.ui.home.settings.SettingsToggleRow
import com.obnelia.launcher.ui.modifiers.settingsInteractiveFocus

/**
 * None of the callbacks change the state passed in, so the caller must supply updated state before
 * any toggle, label or slider reflects the change.
 */
@Composable
internal fun AudioBackgroundMusicCard(
    state: BackgroundMusicCardState,
    backgroundSelectFocusRequester: FocusRequester,
    backgroundSelectFocusNodeId: String,
    backgroundToggleFocusRequester: FocusRequester,
    backgroundToggleFocusNodeId: String,
    onImportBackgroundMusic: () -> Unit,
    onClearBackgroundMusic: () -> Unit,
    onChooseSavedMusic: () -> Unit,
    onBackgroundMusicEnabledChanged: (Boolean) -> Unit,
    onBackgroundMusicLoopingChanged: (Boolean) -> Unit,
    onBackgroundMusicRestartPlatformOnFocusChanged: (Boolean) -> Unit,
    onBackgroundMusicRestartGameOnFocusChanged: (Boolean) -> Unit,
    onBackgroundMusicOverrideDelayChanged: (Float) -> Unit,
) {
    // The same sound manager goes to every button and toggle and to the slider's focus modifier.
    val soundManager = LocalSoundManager.current
    // The enable toggle accepts either a chosen URI or any other source. For example, with a URI
    // set but hasAnyBackgroundMusicSource false, the toggle stays usable while loop, both restart
    // toggles and the delay slider stay disabled.
    val hasSelectableMusic = state.backgroundMusicUri != null || state.hasAnyBackgroundMusicSource
    // Clamping keeps the shown value inside the slider's valueRange, so a stored 3.0 shows as 2.5
    // and a stored 0.0 as 0.2. Only the displayed copy changes, and the stored value stays as it
    // is until the slider reports a new one.
    val clampedDelay = state.backgroundMusicOverrideDelaySeconds.coerceIn(
        0.2f,
        2.5f
    )

    SettingsSectionCard(
        title = stringResource(R.string.settings_audio_music_title),
        description = stringResource(R.string.settings_audio_music_desc),
        modifier = Modifier.fillMaxWidth(),
    ) {
        // With no assets base path, an error message replaces the size-limit note, and the import
        // and library buttons below are disabled by the same check.
        if (state.assetsBasePath == null) {
            Text(
                text = stringResource(R.string.settings_audio_music_assets_required),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        } else {
            // Here 20 is only a format argument for the message text, and this card performs no
            // size check itself.
            Text(
                text = stringResource(
                    R.string.settings_audio_music_size_limit,
                    20
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // The selection text appears in both branches above, whether or not an assets path exists.
        Text(
            text = state.selectionText,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        SettingsActionButtonRow(modifier = Modifier.fillMaxWidth()) {
            SettingsOutlinedActionButton(
                text = if (state.backgroundMusicUri == null) {
                    stringResource(R.string.settings_audio_music_select)
                } else {
                    stringResource(R.string.settings_audio_music_change)
                },
                onClick = onImportBackgroundMusic,
                soundManager = soundManager,
                modifier = Modifier
                    .weight(1f)
,
                enabled = state.assetsBasePath != null,
                icon = Icons.Default.LibraryMusic,
                requester = backgroundSelectFocusRequester,
                focusLabel = backgroundSelectFocusNodeId
            )
            SettingsOutlinedActionButton(
                text = stringResource(R.string.settings_audio_music_clear),
                onClick = onClearBackgroundMusic,
                soundManager = soundManager,
                modifier = Modifier
                    .weight(1f)
,
                enabled = state.backgroundMusicUri != null,
                icon = Icons.Default.Delete
            )
        }
        // The saved-music library button uses the same assets-path condition as the import button.
        SettingsOutlinedActionButton(
            text = stringResource(R.string.settings_audio_music_library_button),
            onClick = onChooseSavedMusic,
            soundManager = soundManager,
            modifier = Modifier
                .fillMaxWidth()
,
            enabled = state.assetsBasePath != null,
            icon = Icons.Default.LibraryMusic
        )

        // For this toggle the requester is attached through the modifier, whereas the select
        // button takes it as a parameter.
        SettingsToggleRow(
            modifier = Modifier
                .focusRequester(backgroundToggleFocusRequester)
,
            label = stringResource(R.string.settings_audio_music_toggle),
            description = stringResource(R.string.settings_audio_music_toggle_desc),
            checked = state.backgroundMusicEnabled,
            onCheckedChange = onBackgroundMusicEnabledChanged,
            soundManager = soundManager,
            focusLabel = backgroundToggleFocusNodeId,
            enabled = hasSelectableMusic,
            textStyle = MaterialTheme.typography.titleSmall
        )

        // Loop and both restart toggles depend on hasAnyBackgroundMusicSource alone, not on the
        // selected URI.
        SettingsToggleRow(
            label = stringResource(R.string.settings_audio_music_loop),
            description = stringResource(R.string.settings_audio_music_loop_desc),
            checked = state.backgroundMusicLooping,
            onCheckedChange = onBackgroundMusicLoopingChanged,
            soundManager = soundManager,
            enabled = state.hasAnyBackgroundMusicSource,
            textStyle = MaterialTheme.typography.titleSmall
        )

        SettingsToggleRow(
            label = stringResource(R.string.settings_audio_music_restart_platform),
            description = stringResource(R.string.settings_audio_music_restart_platform_desc),
            checked = state.backgroundMusicRestartPlatformOnFocus,
            onCheckedChange = onBackgroundMusicRestartPlatformOnFocusChanged,
            soundManager = soundManager,
            enabled = state.hasAnyBackgroundMusicSource,
            textStyle = MaterialTheme.typography.titleSmall
        )

        SettingsToggleRow(
            label = stringResource(R.string.settings_audio_music_restart_game),
            description = stringResource(R.string.settings_audio_music_restart_game_desc),
            checked = state.backgroundMusicRestartGameOnFocus,
            onCheckedChange = onBackgroundMusicRestartGameOnFocusChanged,
            soundManager = soundManager,
            enabled = state.hasAnyBackgroundMusicSource,
            textStyle = MaterialTheme.typography.titleSmall
        )

        // Twenty-two steps between the 0.2 and 2.5 ends give 24 positions 0.1 apart, since 2.3
        // divided by 23 intervals is 0.1. The value label uses the clamped delay, so the text
        // matches the thumb, while onValueChange receives the slider's value directly.
        SettingsSliderField(
            value = clampedDelay,
            onValueChange = onBackgroundMusicOverrideDelayChanged,
            title = stringResource(R.string.settings_audio_music_override_delay),
            valueLabel = stringResource(R.string.settings_audio_music_override_delay_value, clampedDelay),
            subtitle = stringResource(R.string.settings_audio_music_track_change_delay_desc),
            enabled = state.hasAnyBackgroundMusicSource,
            steps = 22,
            valueRange = 0.2f..2.5f,
            modifier = Modifier.settingsInteractiveFocus(soundManager)
        )
    }
}
