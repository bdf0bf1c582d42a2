package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.data.entities.PlatformViewConfig
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.settings.SettingsConfirmationDialog
import com.obnelia.launcher.ui.home.settings.SettingsLayoutDefaults
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard

/**
 * The platforms and collections that carry their own games-view settings, each with a reset, and
 * a reset of all of them behind a confirmation. Nothing is shown when there are no overrides.
 */
@Composable
internal fun GamesViewOverridesSection(
    platformViewOverrides: Map<String, PlatformViewConfig>,
    allPlatforms: List<PlatformWithDetails>,
    userCollections: List<UserCollection>,
    onRemoveOverride: (String) -> Unit,
    onRemoveAllOverrides: () -> Unit,
) {
    if (platformViewOverrides.isEmpty()) return
    val soundManager = LocalSoundManager.current
    var confirmResetAll by remember { mutableStateOf(false) }
    SettingsSectionCard(
        title = stringResource(R.string.view_settings_platform_overrides_title),
        modifier = Modifier.fillMaxWidth(),
    ) {
        platformViewOverrides.keys.sorted().forEach { key ->
            val name = allPlatforms.firstOrNull { it.platform.id == key }?.platform?.displayName
                ?: userCollections.firstOrNull { it.id == key }?.name
                ?: key
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(SettingsLayoutDefaults.ItemSpacing),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.view_settings_scope_custom, name),
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.weight(1f),
                )
                SettingsOutlinedActionButton(
                    text = stringResource(R.string.view_settings_reset_to_default),
                    onClick = { onRemoveOverride(key) },
                    soundManager = soundManager,
                )
            }
        }
        SettingsOutlinedActionButton(
            text = stringResource(R.string.view_settings_reset_all_overrides),
            onClick = { confirmResetAll = true },
            soundManager = soundManager,
            color = MaterialTheme.colorScheme.error,
        )
    }
    if (confirmResetAll) {
        SettingsConfirmationDialog(
            title = stringResource(R.string.view_settings_confirm_reset_all_title),
            message = stringResource(R.string.view_settings_confirm_reset_all_message),
            confirmLabel = stringResource(R.string.view_settings_reset_all_overrides),
            dismissLabel = stringResource(android.R.string.cancel),
            onConfirm = {
                confirmResetAll = false
                onRemoveAllOverrides()
            },
            onDismiss = { confirmResetAll = false },
        )
    }
}
