package com.obnelia.launcher.domain.usecase

import androidx.room.withTransaction
import com.obnelia.launcher.data.backup.BackupFile
import com.obnelia.launcher.data.backup.RestoreMode
import kotlin.coroutines.cancellation.CancellationException

/**
 * Restore body of [RestoreBackupUseCase].
 *
 * Preferences are applied first, outside the database transaction, and the
 * preference-backed repositories are reloaded. The library restore then runs
 * inside [androidx.room.withTransaction].
 *
 * Any `Throwable` other than a [CancellationException] is converted into [RestoreBackupResult.Error], so the caller
 * does not need its own try/catch.
 */
internal suspend fun RestoreBackupUseCase.restoreBackup(applySettings: Boolean, file: BackupFile, mode: RestoreMode): RestoreBackupResult {
    return try {
        if (applySettings) {
            // Outside the transaction.
            applyPreferences(file, mode)
            reloadPreferenceBackedRepositories()
        }
        // Only the library restore rolls back on failure; preferences applied above stay changed
        // even if the transaction throws.
        database.withTransaction {
            restoreInTransaction(file, mode)
        }.let { summary -> RestoreBackupResult.Success(summary) }
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        // A Throwable with a null message still gives a non-empty error text.
        RestoreBackupResult.Error(t.message ?: "Restore failed")
    }
}
