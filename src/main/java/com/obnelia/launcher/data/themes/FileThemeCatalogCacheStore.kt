/*
 * Keeps the theme catalog as one raw JSON string in filesDir, read and written on the IO
 * dispatcher with every failure swallowed. The store never parses the text and returns only what
 * was last written.
 */
package com.obnelia.launcher.data.themes

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class FileThemeCatalogCacheStore @Inject constructor(
    @ApplicationContext private val context: Context
) : ThemeCatalogCacheStore {
    override suspend fun read(): String? = withContext(Dispatchers.IO) {
        val file = cacheFile()
        if (!file.isFile) return@withContext null
        // A missing, unreadable or blank file all count as no cached catalog.
        runCatching { file.readText() }.getOrNull()?.takeIf { it.isNotBlank() }
    }

    override suspend fun write(json: String) {
        withContext(Dispatchers.IO) {
            runCatching {
                val target = cacheFile()
                // Write to a temp file and rename it over the target; fall back to a direct write.
                val temporary = File.createTempFile("$CACHE_FILE", ".tmp", target.parentFile)
                try {
                    temporary.writeText(json)
                    if (!temporary.renameTo(target)) {
                        target.writeText(json)
                    }
                } finally {
                    // After a successful rename the temporary path no longer exists, so this
                    // delete only removes the staged copy when the rename failed.
                    temporary.delete()
                }
            }
        }
    }

    private fun cacheFile(): File = File(context.filesDir, CACHE_FILE)

    companion object {
        const val CACHE_FILE = "theme-catalog-cache.json"
    }
}
