/*
 * Renders the backup card's action area: a progress line while an export or restore runs, then a
 * row with an export button and an import button. The two BackupUiState flags decide both whether
 * the progress line appears and which buttons are enabled, so neither button can start another
 * operation while one is running. Export also needs assetsBasePath to be known, while import only
 * fires its file-selection callback. The focus requesters let callers move focus to either button.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.BackupUiState
import com.obnelia.launcher.ui.home.settings.SettingsActionButtonRow
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton

/**
 * Holds the state, callbacks and focus requesters and exposes them as a composable function over
 * ColumnScope, so an instance can be passed where column content is expected; the scope argument
 * itself is not used.
 */
private class BackupActionsCardContent(
    private val backupUiState: BackupUiState,
    private val onExportBackup: () -> Unit,
    private val soundManager: SoundManager,
    private val assetsBasePath: String?,
    private val exportFocusRequester: FocusRequester,
    private val onSelectBackupFile: () -> Unit,
    private val importFocusRequester: FocusRequester,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(p1: ColumnScope) {
            // Shown only while an operation is in progress; once both flags are false the row
            // leaves composition and only the buttons remain.
            if (backupUiState.isExporting || backupUiState.isRestoring) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp,
                    )
                    // isRestoring is checked first, so if both flags were true at once the restore
                    // message would be shown rather than the export one.
                    Text(
                        text = if (backupUiState.isRestoring) {
                            stringResource(id = R.string.settings_backup_restore_in_progress)
                        } else {
                            stringResource(id = R.string.settings_backup_export_in_progress)
                        },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            SettingsActionButtonRow {
                // Enabled only when a base path exists and nothing is running: with assetsBasePath
                // null the button stays disabled even while idle.
                SettingsFilledActionButton(
                    text = stringResource(id = R.string.settings_backup_export),
                    onClick = onExportBackup,
                    soundManager = soundManager,
                    enabled = assetsBasePath != null && !backupUiState.isExporting && !backupUiState.isRestoring,
                    icon = Icons.Default.ArrowDownward,
                    contentDescription = stringResource(id = R.string.settings_backup_export_icon),
                    focusLabel = "backup.export",
                    requester = exportFocusRequester,
                )
                // Unlike export, this button does not depend on assetsBasePath; it is disabled
                // only during an export or restore.
                SettingsOutlinedActionButton(
                    text = stringResource(id = R.string.settings_backup_import),
                    onClick = onSelectBackupFile,
                    soundManager = soundManager,
                    enabled = !backupUiState.isExporting && !backupUiState.isRestoring,
                    icon = Icons.Default.ArrowUpward,
                    contentDescription = stringResource(id = R.string.settings_backup_import_icon),
                    focusLabel = "backup.import",
                    requester = importFocusRequester,
                )
            }
    }
}
