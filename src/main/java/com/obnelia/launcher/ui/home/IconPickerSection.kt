package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.components.GamepadOutlinedTextField
import com.obnelia.launcher.ui.home.settings.SettingsActionButtonRow
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton

/**
 * Icon item of the platform editor: the icon URI as an editable field, a button that opens the
 * image picker and one that clears the icon. Every edit goes out through [onIconUriChange].
 */
@Composable
internal fun IconPickerSection(
    iconUri: String,
    onIconUriChange: (String) -> Unit,
    onLaunchIconPicker: () -> Unit,
    soundManager: SoundManager,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = stringResource(R.string.platform_options_icon),
            style = MaterialTheme.typography.titleMedium
        )
        GamepadOutlinedTextField(
            value = iconUri,
            onValueChange = onIconUriChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(stringResource(R.string.platform_options_empty_icon)) },
            singleLine = true
        )
        SettingsActionButtonRow {
            SettingsFilledActionButton(
                text = stringResource(R.string.editor_platform_select_slot_icon),
                onClick = onLaunchIconPicker,
                soundManager = soundManager
            )
            // Clearing is offered only while an icon is set.
            if (iconUri.isNotBlank()) {
                SettingsOutlinedActionButton(
                    text = stringResource(R.string.settings_audio_music_clear),
                    onClick = { onIconUriChange("") },
                    soundManager = soundManager
                )
            }
        }
    }
}
