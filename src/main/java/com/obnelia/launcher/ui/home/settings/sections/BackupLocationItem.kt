/*
 * Shows a settings card that reports where backups are stored: the known base path inside a
 * formatted message, or else a warning in the error color, always followed by a fixed hint line.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard

/**
 * The path is the only input, and the scope argument passed to invoke is unused.
 */
private class BackupLocationItem(
    private val assetsBasePath: String?,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
            SettingsSectionCard(
                title = stringResource(id = R.string.settings_backup_location_title),
                modifier = Modifier.fillMaxWidth(),
            ) {
                // One null check picks both text and color: a known path is formatted into the
                // location message in onSurfaceVariant, while a null path shows the
                // missing-location message in the error color.
                Text(
                    text = if (assetsBasePath != null) {
                        stringResource(id = R.string.settings_backup_location_value, assetsBasePath)
                    } else {
                        stringResource(id = R.string.settings_backup_location_missing)
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = if (assetsBasePath != null) {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    } else {
                        MaterialTheme.colorScheme.error
                    },
                )
                // The hint appears in both cases, whether or not a path is available.
                Text(
                    text = stringResource(id = R.string.settings_backup_location_hint),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
    }
}
