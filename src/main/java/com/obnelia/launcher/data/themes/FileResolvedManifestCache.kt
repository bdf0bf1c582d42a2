/*
 * Turns each theme id into a sanitized file name and converts PersistedResolvedManifest records to
 * and from JSON with Gson, doing all file work on the IO dispatcher. read, write and delete all
 * locate the file through fileFor, so a record is found again only under the same id.
 */
package com.obnelia.launcher.data.themes

import android.content.Context
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * File-backed [ResolvedManifestCache] storing one JSON file per theme under
 * `filesDir/theme-manifest-cache/`. Best-effort throughout: any I/O failure degrades
 * to a cache miss rather than crashing the repository.
 */
@Singleton
class FileResolvedManifestCache @Inject constructor(
    @ApplicationContext private val context: Context,
) : ResolvedManifestCache {

    private val gson = Gson()

    private fun cacheDir(): File = File(context.filesDir, CACHE_DIR)

    private fun fileFor(themeId: String): File {
        // Any character outside the allowed set becomes an underscore, so an id cannot add path
        // separators; for example "my theme/v2" becomes "my_theme_v2".
        val safeId = UNSAFE_CHARS.replace(themeId, "_")
        return File(cacheDir(), "$safeId.json")
    }

    override suspend fun read(themeId: String): PersistedResolvedManifest? =
        withContext(Dispatchers.IO) {
            val file = fileFor(themeId)
            if (!file.exists()) return@withContext null
            runCatching {
                // An empty file gives null from Gson, and invalid JSON throws and is turned into
                // null here.
                gson.fromJson(file.readText(), PersistedResolvedManifest::class.java)
            }.getOrNull()
        }

    override suspend fun write(themeId: String, record: PersistedResolvedManifest) {
        withContext(Dispatchers.IO) {
            runCatching {
                // The directory is created on each write because nothing else creates it; when it
                // already exists mkdirs just returns false.
                cacheDir().mkdirs()
                fileFor(themeId).writeText(gson.toJson(record))
            }
        }
    }

    override suspend fun delete(themeId: String) {
        withContext(Dispatchers.IO) {
            runCatching { fileFor(themeId).delete() }
        }
    }

    companion object {
        const val CACHE_DIR = "theme-manifest-cache"
        private val UNSAFE_CHARS = Regex("[^A-Za-z0-9._-]")
    }
}
