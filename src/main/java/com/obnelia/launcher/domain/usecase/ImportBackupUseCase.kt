/*
 * Opens a backup through BackupStorage, parses it on the IO dispatcher into a BackupFile, and
 * returns Success only when its schema version is exactly 1. Each failure returns an Error with
 * its own message: unreadable source, unparsable content, missing version, or another version.
 */
package com.obnelia.launcher.domain.usecase

import android.net.Uri
import com.obnelia.launcher.data.backup.BackupFile
import com.obnelia.launcher.data.backup.BackupJson
import com.obnelia.launcher.data.backup.BackupStorage
import java.io.InputStreamReader
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads + parses a backup file from a Uri. Refuses to handle
 * unknown schema versions.
 */
class ImportBackupUseCase @Inject constructor(
    private val backupStorage: BackupStorage,
) {
    suspend operator fun invoke(uri: Uri): ImportBackupResult = withContext(Dispatchers.IO) {
        val stream = backupStorage.openInputStream(uri)
            ?: return@withContext ImportBackupResult.Error("Unable to read backup file")
        // use closes the stream even when parsing throws. An exception, or a null result as Gson
        // gives for empty input, both count as invalid.
        val file = runCatching {
            stream.use { input ->
                InputStreamReader(input, Charsets.UTF_8).use { reader ->
                    BackupJson.gson.fromJson(
                        reader,
                        BackupFile::class.java,
                    )
                }
            }
        }.getOrNull()
            ?: return@withContext ImportBackupResult.Error("Invalid backup file")

        // Reading meta can throw if the JSON lacked it, so that failure is treated like a missing
        // version.
        val schemaVersion: Int? = runCatching { file.meta.schemaVersion }.getOrNull()
        if (schemaVersion == null) {
            return@withContext ImportBackupResult.Error("Invalid backup file")
        }
        // Older and newer versions are both refused; for example, 2 gives "Unsupported backup
        // version".
        if (schemaVersion != EXPECTED_SCHEMA_VERSION) {
            return@withContext ImportBackupResult.Error("Unsupported backup version")
        }
        ImportBackupResult.Success(file)
    }

    companion object {
        private const val EXPECTED_SCHEMA_VERSION = 1
    }
}
