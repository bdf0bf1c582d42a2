/*
 * Stores at most one ThemeSettingsUndoSnapshot as a JSON file in filesDir, with
 * ThemeSettingsUndoJson doing the encoding and decoding. All three operations run on the IO
 * dispatcher and swallow failures. After clear, read returns null until write stores a new
 * snapshot, and each write replaces the previous snapshot.
 */
package com.obnelia.launcher.data.themes

import android.content.Context
import com.obnelia.launcher.domain.theme.ThemeSettingsUndoSnapshot
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class FileThemeSettingsUndoStore @Inject constructor(
    @ApplicationContext private val context: Context,
) : ThemeSettingsUndoStore {

    override suspend fun read(): ThemeSettingsUndoSnapshot? = withContext(Dispatchers.IO) {
        val target = file()
        if (!target.isFile) return@withContext null
        // A decode that throws is reported as no snapshot, the same as a missing file.
        runCatching { ThemeSettingsUndoJson.decode(target.readText()) }.getOrNull()
    }

    override suspend fun write(snapshot: ThemeSettingsUndoSnapshot) {
        withContext(Dispatchers.IO) {
            runCatching {
                val target = file()
                // Write to a temp file and rename it over the target; fall back to a direct write.
                val temporary = File.createTempFile(FILE_NAME, ".tmp", target.parentFile)
                try {
                    temporary.writeText(ThemeSettingsUndoJson.encode(snapshot))
                    if (!temporary.renameTo(target)) {
                        // The snapshot is encoded a second time for the fallback, producing the
                        // same text as the staged copy.
                        target.writeText(ThemeSettingsUndoJson.encode(snapshot))
                    }
                } finally {
                    temporary.delete()
                }
            }
        }
    }

    override suspend fun clear() {
        withContext(Dispatchers.IO) {
            // Deleting a file that is absent returns false, and that result is ignored.
            runCatching { file().delete() }
        }
    }

    private fun file(): File = File(context.filesDir, FILE_NAME)

    private companion object {
        const val FILE_NAME = "theme-settings-undo.json"
    }
}
