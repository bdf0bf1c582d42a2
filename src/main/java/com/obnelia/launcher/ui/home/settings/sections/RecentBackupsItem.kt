/*
 * Renders the recent-backups card as a lazy-list item, listing up to five backup names under one
 * title. The item scope is ignored, and only availableBackups is read from the state.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.BackupUiState
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard

/** Recent backups card: up to 5 file names. */
internal class RecentBackupsItem(private val backupUiState: BackupUiState) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        SettingsSectionCard(
            title = stringResource(R.string.settings_backup_recent_title),
            modifier = Modifier.fillMaxWidth(),
            spacing = 6.dp
        ) {
            // This applies the same five-entry cap as RecentBackupsContent. If the list is empty,
            // the card shows its title with no rows beneath it.
            backupUiState.availableBackups.take(5).forEach { info ->
                Text(
                    text = info.name,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
