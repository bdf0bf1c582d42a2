/*
 * Composable column body that shows a single backup file name in small, muted text. It is meant to
 * fill a card's ColumnScope slot, and the scope parameter is unused.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.obnelia.launcher.data.backup.BackupFileInfo

/** Last backup card body: file name. */
private class LastBackupContent(private val info: BackupFileInfo) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // This uses the same style and colour as the file-name rows in the last-backup and
        // recent-backups cards, so the names look alike.
        Text(
            text = info.name,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
