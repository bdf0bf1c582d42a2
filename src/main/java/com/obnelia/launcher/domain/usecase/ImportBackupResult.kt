/*
 * Represents how a backup import ended: a Success carrying the loaded backup file, or an Error
 * carrying a message.
 */
package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.backup.BackupFile

sealed class ImportBackupResult {
    data class Success(val backup: BackupFile) : ImportBackupResult()
    data class Error(val message: String) : ImportBackupResult()
}
