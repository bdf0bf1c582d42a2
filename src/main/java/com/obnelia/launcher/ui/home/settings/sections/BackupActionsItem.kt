/*
 * Renders the backup settings card as a lazy-list item with an export button and an import button.
 * The class takes its state, callbacks, sound manager and focus requesters in its constructor. It
 * is then called like a composable function with the item scope, which it does not use. Both
 * buttons share one enable rule, so while an export or a restore is running neither action can be
 * started again.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material.icons.outlined.FileUpload
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.BackupUiState
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard

/** Backup actions card: export and import buttons. */
private class BackupActionsItem(
    private val backupUiState: BackupUiState,
    private val onExportBackup: () -> Unit,
    private val soundManager: SoundManager,
    private val assetsBasePath: String,
    private val exportFocusRequester: FocusRequester,
    private val onSelectBackupFile: () -> Unit,
    private val importFocusRequester: FocusRequester,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        SettingsSectionCard(
            title = stringResource(R.string.settings_backup_actions_title),
            modifier = Modifier.fillMaxWidth()
        ) {
            // The export button gets its focus requester from the caller, so focus can be moved
            // onto this button from outside the card.
            SettingsOutlinedActionButton(
                text = stringResource(R.string.settings_backup_export),
                onClick = onExportBackup,
                soundManager = soundManager,
                enabled = !backupUiState.isExporting && !backupUiState.isRestoring,
                requester = exportFocusRequester,
                icon = Icons.Outlined.FileUpload
            )
            // Pressing import only runs onSelectBackupFile to pick a file. The restore itself is
            // not started from this button.
            SettingsOutlinedActionButton(
                text = stringResource(R.string.settings_backup_import_from_file),
                onClick = onSelectBackupFile,
                soundManager = soundManager,
                enabled = !backupUiState.isExporting && !backupUiState.isRestoring,
                requester = importFocusRequester,
                icon = Icons.Outlined.FileDownload
            )
        }
    }
}
