package com.obnelia.launcher.data.scraping.index

import com.obnelia.launcher.data.scraping.storage.ListedMediaFile
import com.obnelia.launcher.data.scraping.storage.MediaFileStore
import com.obnelia.launcher.data.scraping.util.MediaNameNormalizer
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Builds lookup indexes for local media files discovered on the filesystem.
 *
 * Responsibilities:
 * - Scan platform assets folders for downloaded media files
 * - Build RomName → file mappings for each media type
 * - Provide lookup functions for enrichment layer
 *
 * Scanned subfolders:
 * ```
 *     covers/       — user covers (<stable>_usr_cover.<ext>)
 *     screenshots/  — gameplay captures (<stable>_ss_N.<ext>, <stable>_usr_ss_N.<ext>)
 *     fanart/       — fan art (<stable>_fanart_N.<ext>, <stable>_usr_fanart_N.<ext>)
 *     logos/        — title logos (<stable>_logo.<ext>, <stable>_usr_logo.<ext>)
 *     videos/       — videos (<stable>_video_N.<ext>, <stable>_usr_video_N.<ext>)
 * ```
 *
 * User-imported files use a `_usr_` token (e.g. `_usr_cover`, `_usr_ss_0`, `_usr_fanart_0`).
 */
@Singleton
class MediaIndexBuilder @Inject constructor(
    private val mediaFileStore: MediaFileStore
) {

    /**
     * Scans the assets folder for a platform and builds a complete media index.
     */
    fun buildMediaIndex(platformName: String): MediaIndex {
        // All maps are keyed by the sanitized RomName. Every map except logos holds a list,
        // because several numbered files can share one RomName.
        val regularScreenshots = mutableMapOf<String, MutableList<String>>()
        val regularFanart = mutableMapOf<String, MutableList<String>>()
        val regularLogos = mutableMapOf<String, String>()
        val userCovers = mutableMapOf<String, MutableList<String>>()
        val userScreenshots = mutableMapOf<String, MutableList<String>>()
        val userFanart = mutableMapOf<String, MutableList<String>>()
        val userLogos = mutableMapOf<String, MutableList<String>>()
        val regularVideos = mutableMapOf<String, MutableList<String>>()
        val userVideos = mutableMapOf<String, MutableList<String>>()

        // Bulk scan all assets subfolders for this platform in one pass
        val allFiles = mediaFileStore.listAssetsMediaFilesFast(
            platformName,
            subfolders = listOf(
                "covers",
                "screenshots",
                "fanart",
                "logos",
                "videos"
            )
        )

        // Covers: look for user-imported covers only
        allFiles["covers"]?.forEach { file ->
            val userRomName = parseUserCoverRomName(file.name)
            // Files in covers that lack the user token are ignored, so only user-imported covers
            // are indexed.
            if (userRomName != null) {
                // Keys are sanitized here and again in every find method. Both sides must use the
                // same normalizer or lookups miss.
                val sanitizedKey = MediaNameNormalizer.sanitizeForLookup(userRomName)
                userCovers.getOrPut(sanitizedKey) { mutableListOf() }.add(file.uri.toString())
            }
        }

        // Screenshots: scan for regular (_ss_N) and user (_usr_ss_N) naming patterns
        allFiles["screenshots"]?.forEach { file ->
            val regularRomName = parseScreenshotRomName(file.name)
            if (regularRomName != null) {
                val sanitizedKey = MediaNameNormalizer.sanitizeForLookup(regularRomName)
                regularScreenshots.getOrPut(sanitizedKey) { mutableListOf() }.add(file.uri.toString())
            }

            // This is checked independently of the regular pattern above, not as an else branch.
            // One file can be tested against both.
            val userRomName = parseUserScreenshotRomName(file.name)
            if (userRomName != null) {
                val sanitizedKey = MediaNameNormalizer.sanitizeForLookup(userRomName)
                userScreenshots.getOrPut(sanitizedKey) { mutableListOf() }.add(file.uri.toString())
            }
        }

        // Fan art: scan for regular (_fanart_N) and user (_usr_fanart_N) naming patterns
        allFiles["fanart"]?.forEach { file ->
            val regularRomName = parseFanartRomName(file.name)
            if (regularRomName != null) {
                val sanitizedKey = MediaNameNormalizer.sanitizeForLookup(regularRomName)
                regularFanart.getOrPut(sanitizedKey) { mutableListOf() }.add(file.uri.toString())
            }

            val userRomName = parseUserFanartRomName(file.name)
            if (userRomName != null) {
                val sanitizedKey = MediaNameNormalizer.sanitizeForLookup(userRomName)
                userFanart.getOrPut(sanitizedKey) { mutableListOf() }.add(file.uri.toString())
            }
        }

        // Logos: scan for regular (_logo) and user (_usr_logo) patterns
        allFiles["logos"]?.forEach { file ->
            val regularRomName = parseLogoRomName(file.name)
            if (regularRomName != null) {
                val sanitizedKey = MediaNameNormalizer.sanitizeForLookup(regularRomName)
                // Only the first file seen for a key is kept and later ones are dropped. Which
                // logo wins therefore depends on the order the store lists files in.
                if (!regularLogos.containsKey(sanitizedKey)) {
                    regularLogos[sanitizedKey] = file.uri.toString()
                }
            }

            val userRomName = parseUserLogoRomName(file.name)
            if (userRomName != null) {
                val sanitizedKey = MediaNameNormalizer.sanitizeForLookup(userRomName)
                userLogos.getOrPut(sanitizedKey) { mutableListOf() }.add(file.uri.toString())
            }
        }

        // Videos: scan for regular (_video_) and user (_usr_video_) naming patterns
        allFiles["videos"]?.forEach { file ->
            val regularRomName = parseVideoRomName(file.name)
            if (regularRomName != null) {
                val sanitizedKey = MediaNameNormalizer.sanitizeForLookup(regularRomName)
                regularVideos.getOrPut(sanitizedKey) { mutableListOf() }.add(file.uri.toString())
            }

            val userRomName = parseUserVideoRomName(file.name)
            if (userRomName != null) {
                val sanitizedKey = MediaNameNormalizer.sanitizeForLookup(userRomName)
                userVideos.getOrPut(sanitizedKey) { mutableListOf() }.add(file.uri.toString())
            }
        }

        // A folder missing from the scan result leaves its maps empty, so lookups for it return
        // empty lists or null.
        return MediaIndex(
            screenshots = regularScreenshots,
            fanart = regularFanart,
            logos = regularLogos,
            videos = regularVideos,
            userCovers = userCovers,
            userScreenshots = userScreenshots,
            userFanart = userFanart,
            userLogos = userLogos,
            userVideos = userVideos
        )
    }

    /**
     * Returns local screenshot file URIs for a given RomName.
     */
    fun findScreenshots(romName: String, mediaIndex: MediaIndex): List<String> {
        val sanitized = MediaNameNormalizer.sanitizeForLookup(romName)
        // Sorting compares URI strings lexicographically, so "_ss_10" sorts before "_ss_2". The
        // result is empty, never null, when the RomName has no entry.
        return mediaIndex.screenshots[sanitized]?.sorted() ?: emptyList()
    }

    /**
     * Returns local fan art file URIs for a given RomName.
     */
    fun findFanart(romName: String, mediaIndex: MediaIndex): List<String> {
        val sanitized = MediaNameNormalizer.sanitizeForLookup(romName)
        return mediaIndex.fanart[sanitized]?.sorted() ?: emptyList()
    }

    /**
     * Returns the local logo file URI for a given RomName, or null.
     */
    fun findLogo(romName: String, mediaIndex: MediaIndex): String? {
        val sanitized = MediaNameNormalizer.sanitizeForLookup(romName)
        return mediaIndex.logos[sanitized]
    }

    /**
     * Returns the user-imported cover file URI for a given RomName, or null.
     */
    fun findUserCover(romName: String, mediaIndex: MediaIndex): String? {
        val sanitized = MediaNameNormalizer.sanitizeForLookup(romName)
        // The first URI in insertion order is returned, not a sorted one. When several user covers
        // share a key, the pick follows listing order.
        return mediaIndex.userCovers[sanitized]?.firstOrNull()
    }

    /**
     * Returns user-imported screenshot file URIs for a given RomName.
     */
    fun findUserScreenshots(romName: String, mediaIndex: MediaIndex): List<String> {
        val sanitized = MediaNameNormalizer.sanitizeForLookup(romName)
        return mediaIndex.userScreenshots[sanitized]?.sorted() ?: emptyList()
    }

    /**
     * Returns user-imported fan art file URIs for a given RomName.
     */
    fun findUserFanart(romName: String, mediaIndex: MediaIndex): List<String> {
        val sanitized = MediaNameNormalizer.sanitizeForLookup(romName)
        return mediaIndex.userFanart[sanitized]?.sorted() ?: emptyList()
    }

    /**
     * Returns the user-imported logo file URI for a given RomName, or null.
     */
    fun findUserLogo(romName: String, mediaIndex: MediaIndex): String? {
        val sanitized = MediaNameNormalizer.sanitizeForLookup(romName)
        return mediaIndex.userLogos[sanitized]?.firstOrNull()
    }

    /**
     * Returns local video file URIs (`_video_` files) for a given RomName.
     */
    fun findVideos(romName: String, mediaIndex: MediaIndex): List<String> {
        val sanitized = MediaNameNormalizer.sanitizeForLookup(romName)
        return mediaIndex.videos[sanitized]?.sorted() ?: emptyList()
    }

    /**
     * Returns user-imported video file URIs (`_usr_video_` files) for a given RomName.
     */
    fun findUserVideos(romName: String, mediaIndex: MediaIndex): List<String> {
        val sanitized = MediaNameNormalizer.sanitizeForLookup(romName)
        return mediaIndex.userVideos[sanitized]?.sorted() ?: emptyList()
    }

    companion object {
        /**
         * This is shared by both video parsers. The regular parser uses it to exclude user files,
         * the user parser to match them.
         */
        private const val USER_VIDEO_TOKEN = "_usr_video_"
        /**
         * These are image extensions only. A video file placed in an image folder is skipped, and
         * image files in videos are skipped by the video set.
         */
        private val VALID_EXTENSIONS = setOf("png", "jpg", "jpeg", "webp", "gif")
        private val VALID_VIDEO_EXTENSIONS = setOf("mp4", "webm")

        /**
         * Extracts the RomName from a screenshot filename.
         * Pattern: `<stable>_ss_N.<ext>` → stable is the RomName.
         */
        internal fun parseScreenshotRomName(fileName: String): String? {
            if (fileName.contains("_usr_ss_")) return null
            return parseRomNameForToken(fileName, "_ss_")
        }

        /**
         * Extracts the RomName from a fan art filename.
         * Pattern: `<stable>_fanart_N.<ext>` → stable is the RomName.
         */
        internal fun parseFanartRomName(fileName: String): String? {
            if (fileName.contains("_usr_fanart_")) return null
            return parseRomNameForToken(fileName, "_fanart_")
        }

        /**
         * Extracts the RomName from a logo filename.
         * Pattern: `<stable>_logo.<ext>` → stable is the RomName.
         */
        internal fun parseLogoRomName(fileName: String): String? {
            // The token has no trailing underscore, so anything after it is ignored. Both
            // "X_logo.png" and "X_logo_2.png" give "X".
            if (fileName.contains("_usr_logo")) return null
            return parseRomNameForToken(fileName, "_logo")
        }

        /**
         * Extracts the RomName from a user-imported cover filename.
         * Pattern: `<stable>_usr_cover.<ext>` → stable is the RomName.
         */
        internal fun parseUserCoverRomName(fileName: String): String? {
            // Like the logo token, anything after "_usr_cover" is ignored. Several cover files
            // (for example .png and .jpg) can therefore share one key.
            return parseRomNameForToken(fileName, "_usr_cover")
        }

        /**
         * Extracts the RomName from a user-imported screenshot filename.
         * Pattern: `<stable>_usr_ss_N.<ext>` → stable is the RomName.
         */
        internal fun parseUserScreenshotRomName(fileName: String): String? {
            return parseRomNameForToken(fileName, "_usr_ss_")
        }

        /**
         * Extracts the RomName from a user-imported fan art filename.
         * Pattern: `<stable>_usr_fanart_N.<ext>` → stable is the RomName.
         */
        internal fun parseUserFanartRomName(fileName: String): String? {
            return parseRomNameForToken(fileName, "_usr_fanart_")
        }

        /**
         * Extracts the RomName from a user-imported logo filename.
         * Pattern: `<stable>_usr_logo.<ext>` → stable is the RomName.
         */
        internal fun parseUserLogoRomName(fileName: String): String? {
            return parseRomNameForToken(fileName, "_usr_logo")
        }

        /**
         * Extracts the RomName from a video filename.
         * Pattern: `<stable>_video_N.<ext>` → stable is the RomName.
         * User-imported videos are skipped.
         */
        internal fun parseVideoRomName(fileName: String): String? {
            // Without this check, "X_usr_video_0.mp4" would also match "_video_" and be indexed as
            // a regular video under the RomName "X_usr".
            if (fileName.contains(USER_VIDEO_TOKEN)) return null
            return parseRomNameForToken(fileName, "_video_", VALID_VIDEO_EXTENSIONS)
        }

        /**
         * Extracts the RomName from a user-imported video filename.
         * Pattern: `<stable>_usr_video_N.<ext>` → stable is the RomName.
         */
        internal fun parseUserVideoRomName(fileName: String): String? {
            return parseRomNameForToken(fileName, USER_VIDEO_TOKEN, VALID_VIDEO_EXTENSIONS)
        }

        /**
         * Generic parser that extracts the RomName (stable name-id) from a media filename.
         *
         * Uses [lastIndexOf] so the last occurrence of the token in the name without
         * extension separates the RomName from the media-type suffix.
         *
         * @param fileName The filename to parse (with extension).
         * @param token The media-type token to search for (e.g. `_ss_`, `_fanart_`, `_logo`,
         *              `_usr_cover`, `_video_`).
         * @param validExtensions Accepted file extensions for this media type.
         * @return The RomName prefix, or `null` if the file doesn't match the expected pattern.
         */
        private fun parseRomNameForToken(
            fileName: String,
            token: String,
            validExtensions: Set<String> = VALID_EXTENSIONS
        ): String? {
            // A name with no dot yields an empty extension, which is in no accepted set, so it is
            // rejected here. Matching is case-insensitive, so "PNG" is accepted.
            val extension = fileName.substringAfterLast(".", "").lowercase()
            if (extension !in validExtensions) return null

            val baseWithoutExt = fileName.substringBeforeLast(".")
            // The last occurrence is used so a RomName that itself contains the token keeps it.
            // Example: "a_ss_b_ss_1.png" gives "a_ss_b", not "a".
            val lastIndex = baseWithoutExt.lastIndexOf(token)
            // A negative index means the token is absent, and zero means the token starts the
            // name, which would give an empty RomName, so both are rejected. Example:
            // "Mario_ss_0.png" gives "Mario", while "_ss_0.png" gives null.
            if (lastIndex <= 0) return null

            return baseWithoutExt.substring(0, lastIndex)
        }
    }
}
