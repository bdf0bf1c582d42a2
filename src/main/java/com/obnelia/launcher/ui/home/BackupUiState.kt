/*
 * Holds the backup screen's state as one immutable value: export and restore flags, known backups,
 * the last restore's summary or error, and a pending restore's source and options.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.backup.BackupFileInfo
import com.obnelia.launcher.data.backup.RestoreMode
import com.obnelia.launcher.domain.usecase.RestoreSummary

/**
 * The defaults describe an idle screen with nothing running and no backups listed, and a restore
 * that merges and first makes a backup.
 */
data class BackupUiState(
    val isExporting: Boolean = false,
    val isRestoring: Boolean = false,
    val lastBackup: BackupFileInfo? = null,
    val availableBackups: List<BackupFileInfo> = emptyList(),
    val restoreSummary: RestoreSummary? = null,
    val errorMessage: String? = null,
    val pendingRestoreUri: String? = null,
    val pendingRestoreName: String? = null,
    val restoreMode: RestoreMode = RestoreMode.Merge,
    val createBackupBeforeRestore: Boolean = true
)
