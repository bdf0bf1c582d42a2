/*
 * Refreshes the backup list in the settings UI state. A null or blank assets path clears the list;
 * otherwise the files from backupStorage replace it.
 */
package com.obnelia.launcher.ui.home.viewmodels

import kotlinx.coroutines.flow.update

internal suspend fun SettingsViewModel.refreshBackupFilesTask(assetsBasePath: String?) {
    if (assetsBasePath.isNullOrBlank()) {
        _settingsUiState.update { state ->
            state.copy(
                backupUiState = state.backupUiState.copy(availableBackups = emptyList())
            )
        }
        return
    }

    val files = backupStorage.listBackupFiles(assetsBasePath)
    _settingsUiState.update { state ->
        val lastBackup = state.backupUiState.lastBackup ?: files.firstOrNull()
        state.copy(
            backupUiState = state.backupUiState.copy(
                availableBackups = files,
                lastBackup = lastBackup
            )
        )
    }
}
