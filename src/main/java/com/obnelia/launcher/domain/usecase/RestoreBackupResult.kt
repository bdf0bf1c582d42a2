/*
 * Outcome of a backup restore: either a summary or an error message.
 */
package com.obnelia.launcher.domain.usecase

sealed class RestoreBackupResult {
    data class Success(val summary: RestoreSummary) : RestoreBackupResult()

    data class Error(val message: String) : RestoreBackupResult()
}
