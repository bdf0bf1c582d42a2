package com.obnelia.launcher.data.scraping.index

import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.data.scraping.storage.MediaFileStore
import com.obnelia.launcher.data.scraping.util.MediaNameNormalizer
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Constructs a pre-built index of cover images from the platform's `covers` media folder.
 *
 * The folder is listed once and every cover is keyed by its sanitized and its normalized name.
 */
@Singleton
class CoverIndexBuilder @Inject constructor(
    private val mediaFileStore: MediaFileStore
) {
    /**
     * List the platform's `covers` media folder and build a lookup index.
     *
     * @param platformName Display name of the platform.
     * @return index of sanitized and normalized file names (without extension) → image URI.
     */
    fun buildCoverIndex(platformName: String): CoverIndex {
        val exact = mutableMapOf<String, String>()
        val normalized = mutableMapOf<String, String>()

        mediaFileStore.listAssetsMediaFilesFast(platformName, listOf("covers"))
            .getOrDefault("covers", emptyList())
            .forEach { file ->
                val pair = indexKeysForFileName(file.name) ?: return@forEach
                val uri = file.uri.toString()
                // putIfAbsent keeps the first file listed for a key, so when two covers share a
                // key the earlier one wins.
                exact.putIfAbsent(pair.first, uri)
                normalized.putIfAbsent(pair.second, uri)
            }

        return CoverIndex(exact = exact, normalized = normalized)
    }

    /**
     * Find the cover image URI for a specific ROM name using the pre-built index.
     *
     * @param platformName Display name of the platform.
     * @param romName Clean ROM name (without extension).
     * @param coverIndex Pre-built index from [buildCoverIndex]. When null, falls back to
     *   a one-off listing of the covers folder.
     */
    fun findCoverArt(
        platformName: String,
        romName: String,
        coverIndex: CoverIndex? = null
    ): String? {
        // With an index, a miss returns null without listing the folder. The listing fallback runs
        // only when no index is passed.
        if (coverIndex != null) {
            // Try exact match first, then the normalized name.
            return coverIndex.exact[MediaNameNormalizer.sanitizeForLookup(romName)]
                ?: coverIndex.normalized[MediaNameNormalizer.normalizeForLookup(romName)]
        }

        // Fallback: list the covers folder directly for this one ROM name
        val sanitized = MediaNameNormalizer.sanitizeForLookup(romName)

        fun findCoverBySanitizedName(directory: DocumentFile): DocumentFile? {
            // Unlike the index path, this compares only the sanitized name and has no normalized
            // fallback. It returns the first match in listing order.
            return mediaFileStore.listFiles(directory).firstNotNullOfOrNull { file ->
                val fileName = file.name ?: return@firstNotNullOfOrNull null
                // A name with no dot yields an empty extension and is rejected.
                val extension = fileName.substringAfterLast(".", "").lowercase()
                if (extension !in VALID_EXTENSIONS) return@firstNotNullOfOrNull null
                val fileNameWithoutExt = fileName.substringBeforeLast(".")
                if (MediaNameNormalizer.sanitizeForLookup(fileNameWithoutExt) == sanitized) file else null
            }
        }

        val searchDirs = mutableListOf<DocumentFile>()
        // A missing covers folder leaves this list empty, so the method returns null.
        mediaFileStore.getAssetsMediaSubfolder(platformName, "covers")?.let { searchDirs.add(it) }

        for (dir in searchDirs) {
            val matchedFile = findCoverBySanitizedName(dir)
            val uri = matchedFile?.uri?.toString()
            if (uri != null) {
                return uri
            }
        }

        return null
    }

    companion object {
        // Supported image extensions
        private val VALID_EXTENSIONS = setOf("png", "jpg", "jpeg", "webp", "gif")

        /**
         * Returns the (sanitized, normalized) keys, or null for unsupported image types.
         */
        internal fun indexKeysForFileName(fileName: String): Pair<String, String>? {
            // Only the last dot splits: "Game.Name.PNG" gives extension "png" and base name
            // "Game.Name".
            val ext = fileName.substringAfterLast(".", "").lowercase()
            if (ext !in VALID_EXTENSIONS) return null
            val nameWithoutExt = fileName.substringBeforeLast(".")
            return MediaNameNormalizer.sanitizeForLookup(nameWithoutExt) to
                MediaNameNormalizer.normalizeForLookup(nameWithoutExt)
        }
    }
}
