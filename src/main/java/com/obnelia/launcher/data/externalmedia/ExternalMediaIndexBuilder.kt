/*
 * Builds per-media-type lookup tables of file URIs from a platform folder's media subfolders, so
 * artwork and videos can be matched to games by name. buildIndex calls indexFolders once per media
 * type; each call resolves the mapped subfolders (and the platform root when the mapping allows
 * it), lists the visible files sorted by lowercase name, and files each URI under two keys derived
 * from its base name. Disabled types give empty tables without reading storage. A lost SAF
 * permission is rethrown as SecurityException, while other read errors only leave that folder out.
 */
package com.obnelia.launcher.data.externalmedia

import android.util.Log
import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.scanning.HiddenFileFilter
import com.obnelia.launcher.data.scraping.util.MediaNameNormalizer
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

class ExternalMediaIndexBuilder @Inject constructor() {
    /**
     * Types are indexed one after another, so a SecurityException in any of them aborts the whole
     * build; if only COVER is enabled, the other four calls return empty maps at once.
     */
    suspend fun buildIndex(
        platformFolder: DocumentFile,
        mapping: ExternalMediaFolderMapping,
        enabledTypes: Set<MediaType>,
    ): ExternalMediaIndex {
        val cover = indexFolders(
            platformFolder = platformFolder,
            mapping = mapping,
            folderNames = mapping.coverFolderNames,
            enabled = MediaType.COVER in enabledTypes,
            validExtensions = IMAGE_EXTENSIONS,
        )
        val screenshot = indexFolders(
            platformFolder = platformFolder,
            mapping = mapping,
            folderNames = mapping.screenshotFolderNames,
            enabled = MediaType.SCREENSHOT in enabledTypes,
            validExtensions = IMAGE_EXTENSIONS,
        )
        val fanart = indexFolders(
            platformFolder = platformFolder,
            mapping = mapping,
            folderNames = mapping.fanartFolderNames,
            enabled = MediaType.FANART in enabledTypes,
            validExtensions = IMAGE_EXTENSIONS,
        )
        val logo = indexFolders(
            platformFolder = platformFolder,
            mapping = mapping,
            folderNames = mapping.logoFolderNames,
            enabled = MediaType.LOGO in enabledTypes,
            validExtensions = IMAGE_EXTENSIONS,
        )
        val video = indexFolders(
            platformFolder = platformFolder,
            mapping = mapping,
            folderNames = mapping.videoFolderNames,
            enabled = MediaType.VIDEO in enabledTypes,
            validExtensions = VIDEO_EXTENSIONS,
        )

        // Cover and logo keep only the first match per name; the others keep every match.
        return ExternalMediaIndex(
            cover.first(),
            screenshot,
            fanart,
            logo.first(),
            video,
        )
    }

    /**
     * URIs are appended in folder order, root first when included and then the named folders in
     * mapping order, and in name order within a folder. If "Game.png" in the root and "game.jpg"
     * in a named folder give the same key, both land in one list with the root file first, which
     * is the one first() later keeps.
     */
    private suspend fun indexFolders(
        platformFolder: DocumentFile,
        mapping: ExternalMediaFolderMapping,
        folderNames: List<String>,
        enabled: Boolean,
        validExtensions: Set<String>,
    ): ExternalNameIndex<List<String>> {
        if (!enabled) return ExternalNameIndex(emptyMap(), emptyMap())

        val exact = mutableMapOf<String, MutableList<String>>()
        val normalized = mutableMapOf<String, MutableList<String>>()
        val folders = resolveFolders(platformFolder, folderNames, mapping.allowMediaInPlatformRoot)

        folders.forEach { folder ->
            currentCoroutineContext().ensureActive()
            listFiles(folder).forEach { file ->
                currentCoroutineContext().ensureActive()
                val name = file.name ?: return@forEach
                val keys = indexKeysForFileName(name, validExtensions) ?: return@forEach
                val uri = file.uri.toString()
                // The same URI goes into both maps, so a file can be found by either its exact key
                // or its normalized key.
                exact.getOrPut(keys.first) { mutableListOf() }.add(uri)
                normalized.getOrPut(keys.second) { mutableListOf() }.add(uri)
            }
        }

        return ExternalNameIndex(
            exact = exact.mapValues { it.value.toList() },
            normalized = normalized.mapValues { it.value.toList() },
        )
    }

    /**
     * Each list is created only when a URI is added to it, so no list is empty and first() cannot
     * throw here.
     */
    private fun ExternalNameIndex<List<String>>.first(): ExternalNameIndex<String> =
        ExternalNameIndex(
            exact = exact.mapValues { it.value.first() },
            normalized = normalized.mapValues { it.value.first() },
        )

    /**
     * A folder name with no matching directory is skipped. If two directories differ only by case,
     * associateBy keeps the last one listed, so only that one is indexed. A name repeated in
     * folderNames adds its folder twice, which puts its URIs in the lists twice.
     */
    private fun resolveFolders(
        platformFolder: DocumentFile,
        folderNames: List<String>,
        includeRoot: Boolean,
    ): List<DocumentFile> {
        val folders = mutableListOf<DocumentFile>()
        if (includeRoot) folders.add(platformFolder)
        if (folderNames.isNotEmpty()) {
            // Folder names are matched case-insensitively.
            val directories = listDirectories(platformFolder).associateBy {
                it.name?.lowercase()
            }
            folderNames.forEach { name ->
                directories[name.lowercase()]?.let { folders.add(it) }
            }
        }
        return folders
    }

    /**
     * Files with no name or that HiddenFileFilter skips are dropped. Sorting makes the URI order,
     * and so the match first() keeps, independent of the provider's listing order.
     */
    private fun listFiles(folder: DocumentFile): List<DocumentFile> {
        return try {
            folder.listFiles()
                .filter { it.isFile }
                .filter { file -> file.name?.let { !HiddenFileFilter.shouldSkipFile(it) } == true }
                .sortedBy { it.name?.lowercase(Locale.ROOT) }
        } catch (e: SecurityException) {
            Log.w(TAG, "Lost SAF permission for ${folder.uri}", e)
            // Rethrown so the caller sees the lost permission; any other failure yields an empty
            // list so the remaining folders are still read.
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Error reading folder ${folder.uri}", e)
            emptyList()
        }
    }

    /**
     * Directories are not sorted, so the listing order decides which of two same-named directories
     * wins in resolveFolders.
     */
    private fun listDirectories(folder: DocumentFile): List<DocumentFile> {
        return try {
            folder.listFiles()
                .filter { it.isDirectory }
                .filter { directory ->
                    directory.name?.let { !HiddenFileFilter.shouldSkipDirectory(it) } == true
                }
        } catch (e: SecurityException) {
            Log.w(TAG, "Lost SAF permission for ${folder.uri}", e)
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Error reading folder ${folder.uri}", e)
            emptyList()
        }
    }

    /**
     * Returns the exact key and the normalized key, in that order. For "Sonic.The.Hedgehog.PNG"
     * the extension is "png" and the base is "Sonic.The.Hedgehog". A name with no dot has an empty
     * extension and is rejected.
     */
    private fun indexKeysForFileName(
        fileName: String,
        validExtensions: Set<String>,
    ): Pair<String, String>? {
        val extension = fileName.substringAfterLast(".", "").lowercase(Locale.ROOT)
        if (extension !in validExtensions) return null
        val base = fileName.substringBeforeLast(".")
        return MediaNameNormalizer.sanitizeForLookup(base) to
            MediaNameNormalizer.normalizeForLookup(base)
    }

    private companion object {
        private const val TAG = "ExternalMediaIndexBuilder"
        private val IMAGE_EXTENSIONS = setOf("png", "jpg", "jpeg", "webp", "gif")
        private val VIDEO_EXTENSIONS = setOf("mp4", "webm")
    }
}
