package com.obnelia.launcher.ui.home

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.settings.SettingsActionButtonRow
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton

/**
 * Background music item of the platform editor. Without an assets base path the picker is
 * disabled and [assetsRequiredMessage] is shown in place of [sizeLimitMessage]. The chosen track
 * is named by its document name, else by the last segment of its URI.
 */
@Composable
internal fun BackgroundMusicSection(
    context: Context,
    backgroundMusicUri: String,
    onBackgroundMusicChange: (String) -> Unit,
    onLaunchAudioPicker: () -> Unit,
    assetsBasePath: String,
    assetsRequiredMessage: String,
    sizeLimitMessage: String,
    soundManager: SoundManager,
    modifier: Modifier = Modifier
) {
    val hasAssetsPath = assetsBasePath.isNotBlank()
    val trackName = remember(context, backgroundMusicUri) {
        backgroundMusicUri.takeIf { it.isNotBlank() }?.let { value ->
            val uri = Uri.parse(value)
            val documentName = if (uri.scheme == "content") {
                runCatching { DocumentFile.fromSingleUri(context, uri)?.name }.getOrNull()
            } else {
                null
            }
            documentName ?: uri.lastPathSegment ?: value
        }
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = stringResource(R.string.settings_audio_music_title),
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            text = if (hasAssetsPath) sizeLimitMessage else assetsRequiredMessage,
            color = if (hasAssetsPath) {
                MaterialTheme.colorScheme.onSurfaceVariant
            } else {
                MaterialTheme.colorScheme.error
            },
            style = MaterialTheme.typography.bodySmall
        )
        Text(
            text = trackName?.let { stringResource(R.string.settings_audio_music_selected, it) }
                ?: stringResource(R.string.settings_audio_music_none),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        SettingsActionButtonRow {
            SettingsFilledActionButton(
                text = stringResource(
                    if (trackName == null) R.string.settings_audio_music_select else R.string.settings_audio_music_change
                ),
                onClick = onLaunchAudioPicker,
                soundManager = soundManager,
                enabled = hasAssetsPath
            )
            if (trackName != null) {
                SettingsOutlinedActionButton(
                    text = stringResource(R.string.settings_audio_music_clear),
                    onClick = { onBackgroundMusicChange("") },
                    soundManager = soundManager
                )
            }
        }
    }
}
