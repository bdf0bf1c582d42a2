package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.audio.resolveAudioDisplayName
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.settings.SettingsLayoutDefaults
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard

/** Header above the per-platform music list; with no platforms it says that nothing is set. */
@Composable
internal fun AudioPlatformOverridesHeaderCard(isEmpty: Boolean) {
    SettingsSectionCard(
        title = stringResource(R.string.settings_section_platforms),
        description = if (isEmpty) stringResource(R.string.settings_audio_music_none) else null,
        modifier = Modifier.fillMaxWidth(),
    ) {}
}

/**
 * One platform's music: its current track, and buttons to import a file, pick from the library,
 * or clear it so the global music plays. Importing needs the media folder.
 */
@Composable
internal fun AudioPlatformOverrideCard(
    details: PlatformWithDetails,
    assetsBasePath: String?,
    onOpenPlatformLibrary: (platformId: String, selectedUri: String?) -> Unit,
    onImportPlatformMusic: (platformId: String) -> Unit,
    onUseGlobalPlatformMusic: (platformId: String) -> Unit,
) {
    val context = LocalContext.current
    val soundManager = LocalSoundManager.current
    val platform = details.platform
    val musicUri = platform.backgroundMusicUri?.takeIf { it.isNotBlank() }
    val trackName = resolveAudioDisplayName(context, musicUri)
    SettingsSectionCard(
        title = platform.displayName,
        description = when {
            musicUri == null -> stringResource(R.string.settings_audio_music_none)
            !trackName.isNullOrBlank() -> stringResource(R.string.settings_audio_music_selected, trackName)
            else -> stringResource(R.string.settings_audio_music_selected_generic)
        },
        modifier = Modifier.fillMaxWidth(),
    ) {
        if (assetsBasePath.isNullOrBlank()) {
            Text(
                text = stringResource(R.string.settings_audio_music_assets_required),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(SettingsLayoutDefaults.ItemSpacing),
        ) {
            SettingsOutlinedActionButton(
                text = stringResource(
                    if (musicUri == null) R.string.settings_audio_music_select else R.string.settings_audio_music_change,
                ),
                onClick = { onImportPlatformMusic(platform.id) },
                soundManager = soundManager,
                enabled = !assetsBasePath.isNullOrBlank(),
            )
            SettingsOutlinedActionButton(
                text = stringResource(R.string.settings_audio_music_library_button),
                onClick = { onOpenPlatformLibrary(platform.id, musicUri) },
                soundManager = soundManager,
            )
            if (musicUri != null) {
                SettingsOutlinedActionButton(
                    text = stringResource(R.string.settings_audio_music_clear),
                    onClick = { onUseGlobalPlatformMusic(platform.id) },
                    soundManager = soundManager,
                )
            }
        }
    }
}
