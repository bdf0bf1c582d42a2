/*
 * Renders the last-backup card as a lazy-list item, with the card title above one backup file
 * name. Its body has the same text as LastBackupContent but is written inline rather than
 * delegated.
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
import com.obnelia.launcher.data.backup.BackupFileInfo
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard

/** Last backup card: file name. */
internal class LastBackupItem(private val info: BackupFileInfo) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The 6.dp spacing is passed explicitly so this card's rows match the recent-backups card,
        // which passes the same value.
        SettingsSectionCard(
            title = stringResource(R.string.settings_backup_last_title),
            modifier = Modifier.fillMaxWidth(),
            spacing = 6.dp
        ) {
            Text(
                text = info.name,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
