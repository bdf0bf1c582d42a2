/*
 * Outcome of a backup export: the saved file's info, or an error message.
 */
package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.backup.BackupFileInfo

sealed class ExportBackupResult {
    data class Success(val fileInfo: BackupFileInfo) : ExportBackupResult()
    data class Error(val message: String) : ExportBackupResult()
}
