/*
 * Composable column body that lists the names of at most five available backups, one small muted
 * line each.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.obnelia.launcher.ui.home.BackupUiState

/** Recent backups card body: up to 5 file names. */
private class RecentBackupsContent(private val backupUiState: BackupUiState) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // Only the first five entries are shown, in list order. For example, eight backups give
        // the first five names, three backups give all three, and an empty list draws no lines.
        backupUiState.availableBackups.take(5).forEach { info ->
            Text(
                text = info.name,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
