package com.obnelia.launcher.data.repositories

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.dao.PlatformDao
import com.obnelia.launcher.data.dao.RomDao
import com.obnelia.launcher.data.dao.UserMediaKey
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.scraping.config.ScrapingConfig.MAX_IMAGE_SIZE_BYTES
import com.obnelia.launcher.data.scraping.config.ScrapingConfig.MAX_VIDEO_SIZE_BYTES
import com.obnelia.launcher.data.scraping.config.ScrapingConfig.USER_AGENT
import com.obnelia.launcher.data.scraping.errors.MediaSaveError
import com.obnelia.launcher.data.scraping.errors.ScrapeError
import com.obnelia.launcher.data.scraping.errors.ScrapeException
import com.obnelia.launcher.data.scraping.errors.toScrapeException
import com.obnelia.launcher.data.scraping.index.CoverIndex
import com.obnelia.launcher.data.scraping.index.CoverIndexBuilder
import com.obnelia.launcher.data.scraping.index.MediaIndex
import com.obnelia.launcher.data.scraping.index.MediaIndexBuilder
import com.obnelia.launcher.data.scraping.network.MediaDownloadClient
import com.obnelia.launcher.data.scraping.persistence.MediaPersistenceService
import com.obnelia.launcher.data.scraping.provider.FanartMedia
import com.obnelia.launcher.data.scraping.provider.LogoMedia
import com.obnelia.launcher.data.scraping.provider.ScreenshotMedia
import com.obnelia.launcher.data.scraping.provider.VideoMedia
import com.obnelia.launcher.data.scraping.storage.MediaFileStore
import com.obnelia.launcher.data.scraping.util.MediaNameNormalizer
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Singleton that forwards index building and lookups to the index builders, and media persistence
 * to MediaPersistenceService.
 *
 * Downloads scraped media for a game, stores the files through [MediaFileStore]
 * and keeps the matching entries in [GameMediaDao].
 */
@Singleton
class ScrapingRepository @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val romDao: RomDao,
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
    internal val platformDao: PlatformDao,
    internal val gameMediaDao: GameMediaDao,
    private val mediaFileStore: MediaFileStore,
    private val mediaDownloadClient: MediaDownloadClient,
    private val coverIndexBuilder: CoverIndexBuilder,
    private val mediaIndexBuilder: MediaIndexBuilder,
    internal val mediaPersistenceService: MediaPersistenceService
) {

    /**
     * A video whose size equals the cap is kept, and the original order is preserved.
     */
    companion object {
        private const val TAG = "ScrapingRepository"

        private const val VIDEO_FILE_SUFFIX = "_video_"

        /** Drop videos whose known size exceeds the cap; videos of unknown size are kept. */
        internal fun filterVideosWithinSizeCap(videos: List<VideoMedia>, maxBytes: Long): List<VideoMedia> =
            videos.filter { it.sizeBytes == null || it.sizeBytes <= maxBytes }

        /**
         * Any MIME type containing "webm", in any case, gives "webm"; null or anything else falls
         * back to "mp4". For example, "video/WebM" gives "webm" and null gives "mp4". The reverse
         * mapping matches only the exact lowercase "webm".
         */
        internal fun videoFileExtensionForMime(mimeType: String?): String =
            if (mimeType?.contains("webm", ignoreCase = true) == true) "webm" else "mp4"

        /** The MIME type for a video file extension. */
        internal fun videoMimeTypeForExtension(extension: String): String =
            if (extension == "webm") "video/webm" else "video/mp4"

        /** The scraped media types selected for clearing, in a fixed order. */
        internal fun scrapedMediaTypesToClear(
            clearCovers: Boolean,
            clearScreenshots: Boolean,
            clearFanart: Boolean,
            clearLogos: Boolean,
            clearVideos: Boolean
        ): List<MediaType> {
            // The list order is always covers, screenshots, fanart, logos, videos, whatever the
            // argument order. Each type appears at most once, and all flags false gives an empty
            // list.
            return buildList {
                if (clearCovers) add(MediaType.COVER)
                if (clearScreenshots) add(MediaType.SCREENSHOT)
                if (clearFanart) add(MediaType.FANART)
                if (clearLogos) add(MediaType.LOGO)
                if (clearVideos) add(MediaType.VIDEO)
            }
        }
    }

    /**
     * Wraps a [ScrapeError] in a failed [Result].
     */
    internal fun <T> failure(error: ScrapeError, cause: Throwable? = null): Result<T> {
        return Result.failure(ScrapeException(error, cause))
    }

    /**
     * All four provider media types map to the same BatchMediaItem shape: url, width, height,
     * providerName, in that order.
     */
    private fun ScreenshotMedia.toBatchItem() = BatchMediaItem(url, width, height, providerName)
    private fun FanartMedia.toBatchItem() = BatchMediaItem(url, width, height, providerName)
    private fun LogoMedia.toBatchItem() = BatchMediaItem(url, width, height, providerName)
    /**
     * VideoMedia carries no dimensions, so the batch item gets null width and height; anything
     * reading BatchMediaItem must accept null for both.
     */
    private fun VideoMedia.toBatchItem() = BatchMediaItem(url, null, null, providerName)

    fun buildCoverIndex(platformName: String): CoverIndex = coverIndexBuilder.buildCoverIndex(platformName)

    /**
     * coverIndex defaults to null and is forwarded unchanged; buildCoverIndex with the same
     * platformName produces one to pass in.
     */
    fun findCoverArt(platformName: String, romName: String, coverIndex: CoverIndex? = null): String? =
        coverIndexBuilder.findCoverArt(platformName, romName, coverIndex)

    fun buildMediaIndex(platformName: String): MediaIndex = mediaIndexBuilder.buildMediaIndex(platformName)

    /**
     * Each lookup below takes a MediaIndex from buildMediaIndex for the ROM's platform, and the
     * user and non-user variants read the same index.
     */
    fun findScreenshots(romName: String, mediaIndex: MediaIndex): List<String> =
        mediaIndexBuilder.findScreenshots(romName, mediaIndex)

    fun findFanart(romName: String, mediaIndex: MediaIndex): List<String> =
        mediaIndexBuilder.findFanart(romName, mediaIndex)

    fun findLogo(romName: String, mediaIndex: MediaIndex): String? =
        mediaIndexBuilder.findLogo(romName, mediaIndex)

    fun findUserCover(romName: String, mediaIndex: MediaIndex): String? =
        mediaIndexBuilder.findUserCover(romName, mediaIndex)

    fun findUserScreenshots(romName: String, mediaIndex: MediaIndex): List<String> =
        mediaIndexBuilder.findUserScreenshots(romName, mediaIndex)

    fun findUserFanart(romName: String, mediaIndex: MediaIndex): List<String> =
        mediaIndexBuilder.findUserFanart(romName, mediaIndex)

    fun findUserLogo(romName: String, mediaIndex: MediaIndex): String? =
        mediaIndexBuilder.findUserLogo(romName, mediaIndex)

    fun findVideos(romName: String, mediaIndex: MediaIndex): List<String> =
        mediaIndexBuilder.findVideos(romName, mediaIndex)

    fun findUserVideos(romName: String, mediaIndex: MediaIndex): List<String> =
        mediaIndexBuilder.findUserVideos(romName, mediaIndex)

    /**
     * Unlike the insert and save methods below, these three lookups do not switch dispatcher here.
     */
    suspend fun hasMediaForRom(romId: String, platformId: String, mediaType: MediaType): Boolean =
        mediaPersistenceService.hasMediaForRom(romId, platformId, mediaType)

    suspend fun getExistingMediaKeys(platformId: String): List<UserMediaKey> =
        gameMediaDao.getMediaKeysForPlatform(platformId)

    suspend fun getUserMediaKeys(platformId: String): List<UserMediaKey> =
        gameMediaDao.getUserMediaKeysForPlatform(platformId)

    suspend fun batchInsertDiscoveredMedia(mediaList: List<GameMedia>) {
        // The write runs on Dispatchers.IO and this function returns only after it finishes, so
        // callers can invoke it from the main thread.
        withContext(Dispatchers.IO) { mediaPersistenceService.batchInsertDiscoveredMedia(mediaList) }
    }

    suspend fun batchInsertDiscoveredUserMedia(mediaList: List<GameMedia>) {
        withContext(Dispatchers.IO) { mediaPersistenceService.batchInsertDiscoveredUserMedia(mediaList) }
    }

    suspend fun saveDiscoveredMedia(romId: String, platformId: String, uris: List<String>, mediaType: MediaType) {
        withContext(Dispatchers.IO) { mediaPersistenceService.saveDiscoveredMedia(romId, platformId, uris, mediaType) }
    }

    suspend fun saveDiscoveredUserMedia(romId: String, platformId: String, uris: List<String>, mediaType: MediaType) {
        withContext(Dispatchers.IO) { mediaPersistenceService.saveDiscoveredUserMedia(romId, platformId, uris, mediaType) }
    }

    suspend fun downloadCoverArt(
        imageUrl: String,
        platformId: String,
        romId: String,
        forceDownload: Boolean = false
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            val platform = platformDao.getPlatformById(platformId)
                ?: return@withContext failure(MediaSaveError.PlatformNotFound)
            val rom = romDao.getRomById(romId, platformId)
                ?: return@withContext failure(MediaSaveError.RomNotFound)
            // The file name comes only from the ROM's names, so a rescrape overwrites the same
            // file.
            val baseName = MediaNameNormalizer.deriveRomBaseName(rom.displayName, rom.fileName, platform.isNativeAndroid)

            // Reuse an already scraped cover unless a fresh download is forced
            if (!forceDownload) {
                val existing = gameMediaDao.getMediaByType(romId, platformId, MediaType.COVER)
                    .firstOrNull { it.source == MediaSource.SCRAPED }
                // On a hit, imageUrl is never fetched and the stored URI is returned as it is.
                if (existing != null) return@withContext Result.success(existing.uri)
            }

            val coversFolder = getOrCreatePlatformCoversFolder(platform.internalName)
                ?: return@withContext failure(MediaSaveError.MediaFolderUnavailable)
            // This is checked before downloading, so nothing is fetched into a folder that cannot
            // be written.
            if (!coversFolder.canWrite()) {
                return@withContext failure(MediaSaveError.NoWritePermission)
            }

            // The cap is 10 × 1024 × 1024 = 10,485,760 bytes. The message uses integer division,
            // so 15,728,640 bytes reads as "15MB".
            mediaDownloadClient.download(
                url = imageUrl,
                userAgent = "ObneLia",
                maxBytes = 10L * 1024 * 1024,
                sizeErrorMessage = { sizeBytes -> "Image too large: ${sizeBytes / 1024 / 1024}MB (max 10MB)" }
            ).fold(
                onSuccess = { download ->
                    val rawMime = download.mimeType.ifBlank { "image/jpeg" }
                    val extension = when {
                        // Png is tested before webp, and any other type falls back to jpg. The
                        // MIME type written is rebuilt from the extension, so the file name and
                        // the stored type always agree.
                        rawMime.contains("png", ignoreCase = true) -> "png"
                        rawMime.contains("webp", ignoreCase = true) -> "webp"
                        else -> "jpg"
                    }
                    val mimeType = when (extension) {
                        "png" -> "image/png"
                        "webp" -> "image/webp"
                        else -> "image/jpeg"
                    }
                    val fileName = "${MediaNameNormalizer.sanitizeForFilename(baseName)}.$extension"

                    mediaFileStore.writeFile(
                        folder = coversFolder,
                        mimeType = mimeType,
                        fileName = fileName,
                        bytes = download.bytes,
                        overwrite = true
                    )
                },
                onFailure = { error ->
                    Result.failure(error.toScrapeException(MediaSaveError.DownloadFailed()))
                }
            )
        } catch (e: Exception) {
            // Any thrown exception, including one from a DAO lookup, is turned into a failed
            // Result, so callers never see a throw.
            Result.failure(e.toScrapeException(MediaSaveError.DownloadFailed()))
        }
    }

    /**
     * The lastScraped default is taken at each call.
     */
    suspend fun updateRomCoverArt(
        romId: String,
        platformId: String,
        coverUri: String,
        providerName: String? = null,
        lastScraped: Long = System.currentTimeMillis(),
        scrapedTitle: String? = null,
        scrapedGenre: String? = null,
        scrapedReleaseDate: String? = null,
        scrapedPublisher: String? = null,
        scrapedDeveloper: String? = null,
        scrapedDescription: String? = null,
        forceActive: Boolean = false,
        coverWidth: Int? = null,
        coverHeight: Int? = null
    ) = withContext(Dispatchers.IO) {
        try {
            val rom = romDao.getRomById(romId, platformId)
            // An unknown ROM is skipped silently, with nothing written.
            if (rom != null) {
                // Metadata is written before the cover. If the upsert throws, the metadata update
                // stays in place.
                romDao.updateScrapedMetadata(
                    romId, platformId, lastScraped,
                    scrapedTitle, scrapedGenre, scrapedReleaseDate,
                    scrapedPublisher, scrapedDeveloper, scrapedDescription
                )

                mediaPersistenceService.upsertScrapedCover(
                    romId = romId,
                    platformId = platformId,
                    coverUri = coverUri,
                    createdAt = lastScraped,
                    providerName = providerName,
                    forceActive = forceActive,
                    width = coverWidth,
                    height = coverHeight
                )
            }
        } catch (e: Exception) {
            // Failures are only logged. The caller gets no result and cannot tell success from
            // failure.
            Log.e("ScrapingRepository", "Failed to update ROM cover art", e)
        }
    }

    /**
     * The lastScraped default is taken when the call is made, not when the IO work runs.
     */
    suspend fun updateRomMetadataOnly(
        romId: String,
        platformId: String,
        lastScraped: Long = System.currentTimeMillis(),
        scrapedTitle: String? = null,
        scrapedGenre: String? = null,
        scrapedReleaseDate: String? = null,
        scrapedPublisher: String? = null,
        scrapedDeveloper: String? = null,
        scrapedDescription: String? = null
    ) = withContext(Dispatchers.IO) {
        try {
            // A missing ROM row ends the call quietly, with no update and no error, and any
            // exception is only logged, so callers cannot tell whether the metadata was written.
            romDao.getRomById(romId, platformId) ?: return@withContext
            romDao.updateScrapedMetadata(
                romId, platformId, lastScraped, scrapedTitle, scrapedGenre,
                scrapedReleaseDate, scrapedPublisher, scrapedDeveloper, scrapedDescription
            )
        } catch (e: Exception) {
            android.util.Log.e("ScrapingRepository", "Failed to update ROM metadata", e)
        }
    }

    /**
     * Get or create covers folder for a platform.
     * Delegates to [MediaFileStore].
     */
    suspend fun getOrCreatePlatformCoversFolder(platformName: String): DocumentFile? {
        return mediaFileStore.getOrCreatePlatformMediaSubfolder(platformName, "covers")
    }

    suspend fun deleteCoverArt(romId: String, platformId: String): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                val gameMedia = gameMediaDao.getMediaByType(romId, platformId, MediaType.COVER)
                // Only the first scraped cover is handled. If there is none, nothing changes and
                // the call still succeeds.
                val scrapedCover = gameMedia.find { it.source == MediaSource.SCRAPED }

                if (scrapedCover != null) {
                    try {
                        val file = DocumentFile.fromSingleUri(context, Uri.parse(scrapedCover.uri))
                        if (file?.exists() == true) {
                            file.delete()
                        }
                    } catch (e: Exception) {
                        // Proceed with metadata update even if file deletion fails
                    }

                    // This runs even when the file is still there or could not be removed, so the
                    // record is dropped either way.
                    mediaPersistenceService.deleteScrapedCoverAndReactivate(romId, platformId)
                }

                Result.success(Unit)
            } catch (e: Exception) {
                android.util.Log.e("ScrapingRepository", "Failed to delete cover art", e)
                Result.failure(e.toScrapeException(MediaSaveError.OperationFailed))
            }
        }
    }

    /**
     * Clear all scraped cover art for a platform (files + database records).
     */
    suspend fun clearCoverArtForPlatform(platformId: String): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                // An unknown platform fails before any file or record is touched.
                val platform = platformDao.getPlatformById(platformId)
                    ?: return@withContext failure(MediaSaveError.PlatformNotFound)

                // Get the global assets folder to delete files
                var filesDeleted = 0
                // With no assets path set, files stay on disk but the scraped cover records are
                // still cleared below.
                val assetsPath = scrapingSettingsRepository.getAssetsBasePath()
                if (assetsPath != null) {
                    try {
                        val assetsUri = Uri.parse(assetsPath)
                        val assetsTree = DocumentFile.fromTreeUri(context, assetsUri)
                        // The folder is looked up as media/<internalName>/covers under the assets
                        // tree. Any missing step gives null, and file deletion is skipped.
                        val platformFolder = assetsTree
                            ?.findFile("media")
                            ?.findFile(platform.internalName)
                            ?.findFile("covers")

                        // Only plain files directly in this folder are deleted. Subfolders are
                        // left alone, and a folder that is not writable is skipped without error.
                        if (platformFolder?.isDirectory == true && platformFolder.canWrite()) {
                            platformFolder.listFiles().forEach { file ->
                                if (file.isFile) {
                                    try {
                                        if (file.delete()) {
                                            filesDeleted++
                                        }
                                    } catch (e: Exception) {
                                        android.util.Log.w("ScrapingRepository", "Failed to delete file: ${file.name}", e)
                                    }
                                }
                            }
                        }

                    } catch (e: Exception) {
                        // Errors while deleting files are logged, and the records are still
                        // cleared.
                        android.util.Log.w("ScrapingRepository", "Error deleting files from global assets folder", e)
                    }
                }

                // Delete scraped cover records for the platform
                gameMediaDao.clearScrapedMediaByTypeForPlatform(platformId, MediaType.COVER)

                Result.success(Unit)
            } catch (e: Exception) {
                android.util.Log.e("ScrapingRepository", "Failed to clear cover art for platform $platformId", e)
                Result.failure(e.toScrapeException(MediaSaveError.OperationFailed))
            }
        }
    }

    /**
     * Downloads screenshots and stores them as [MediaType.SCREENSHOT] media.
     *
     * @param maxScreenshots Maximum number to download (default 3)
     * @return Result<Int> with the number of screenshots saved
     */
    suspend fun downloadAndSaveScreenshots(
        screenshots: List<ScreenshotMedia>,
        platformId: String,
        romId: String,
        maxScreenshots: Int = 3
    ): Result<Int> {
        // Keeps the list order, so the cap takes the first screenshots as given by the provider.
        val batchItems = screenshots.map { it.toBatchItem() }
        // The suffix and the folder keep screenshot files apart from fanart files for the same
        // ROM.
        val config = BatchMediaConfig(
            mediaType = MediaType.SCREENSHOT,
            fileSuffix = "_ss_",
            defaultExtension = "jpg",
            defaultMimeType = "image/jpeg",
            getFolderForPlatform = { getOrCreatePlatformScreenshotsFolder(it) }
        )
        return downloadAndSaveMediaBatch(batchItems, platformId, romId, maxScreenshots, config)
    }

    /**
     * Internal helper: downloads and saves a single screenshot file via SAF.
     */
    private suspend fun downloadScreenshot(
        imageUrl: String,
        folder: DocumentFile,
        baseName: String,
        index: Int
    ): Result<String> = withContext(Dispatchers.IO) {
        downloadMediaFile(imageUrl, folder, baseName, "_ss_", index, "image/jpeg", "jpg", "image/jpeg")
    }

    /**
     * Returns or creates the SAF folder for a platform's screenshots.
     */
    internal suspend fun getOrCreatePlatformScreenshotsFolder(platformName: String): DocumentFile? =
        mediaFileStore.getOrCreatePlatformMediaSubfolder(platformName, "screenshots")

    /**
     * Queries the database for all screenshots for a specific ROM.
     */
    suspend fun getScreenshotsForRom(romId: String, platformId: String): List<GameMedia> =
        gameMediaDao.getScreenshots(romId, platformId)

    /**
     * Clears only **scraped** screenshot entries for a given platform from the database.
     *
     * Note: This does NOT delete files from disk.
     */
    suspend fun clearScrapedScreenshotsForPlatform(platformId: String): Unit = withContext(Dispatchers.IO) {
        gameMediaDao.clearScrapedMediaByTypeForPlatform(platformId, MediaType.SCREENSHOT)
    }

    /**
     * Downloads fanart images and stores them as [MediaType.FANART] media.
     *
     * @param maxFanart Maximum number of fanart images to download (default 3)
     * @return Result<Int> with the number of fanart images saved
     */
    suspend fun downloadAndSaveFanart(
        fanartList: List<FanartMedia>,
        platformId: String,
        romId: String,
        maxFanart: Int = 3
    ): Result<Int> {
        // Keeps the list order, so the cap takes the first fanart entries as given by the
        // provider.
        val batchItems = fanartList.map { it.toBatchItem() }
        val config = BatchMediaConfig(
            mediaType = MediaType.FANART,
            fileSuffix = "_fanart_",
            defaultExtension = "jpg",
            defaultMimeType = "image/jpeg",
            getFolderForPlatform = { getOrCreatePlatformFanartFolder(it) }
        )
        return downloadAndSaveMediaBatch(batchItems, platformId, romId, maxFanart, config)
    }

    /**
     * Internal helper: downloads and saves a single fanart file via SAF.
     */
    private suspend fun downloadFanart(
        imageUrl: String,
        folder: DocumentFile,
        baseName: String,
        index: Int
    ): Result<String> = withContext(Dispatchers.IO) {
        downloadMediaFile(imageUrl, folder, baseName, "_fanart_", index, "image/jpeg", "jpg", "image/jpeg")
    }

    /**
     * Returns or creates the SAF folder for a platform's fanart.
     */
    internal suspend fun getOrCreatePlatformFanartFolder(platformName: String): DocumentFile? =
        mediaFileStore.getOrCreatePlatformMediaSubfolder(platformName, "fanart")

    /**
     * Queries the database for all fanart entries for a specific ROM.
     */
    suspend fun getFanartForRom(romId: String, platformId: String): List<GameMedia> =
        gameMediaDao.getMediaByType(romId, platformId, MediaType.FANART)

    /**
     * Clears only **scraped** fanart entries for a given platform from the database.
     *
     * Note: Does NOT delete files from disk.
     */
    suspend fun clearScrapedFanartForPlatform(platformId: String): Unit = withContext(Dispatchers.IO) {
        gameMediaDao.clearScrapedMediaByTypeForPlatform(platformId, MediaType.FANART)
    }

/**
 * Download and save logo(s) for a ROM.
 *
 * Uses [downloadAndSaveMediaBatch] with a logo-specific [BatchMediaConfig].
 *
 * @param logos List of logos from metadata provider.
 * @param platformId Platform ID for directory organization.
 * @param romId ROM ID for linking.
 * @param maxLogos Maximum logos to save (default 1).
 * @return The number of logos successfully saved.
 */
suspend fun downloadAndSaveLogos(
	logos: List<LogoMedia>,
	platformId: String,
	romId: String,
	maxLogos: Int = 1
): Result<Int> {
	// fileSuffix here must match the "_logo_" that downloadLogo passes, or names built by the
	// batch step and by the download will differ.
	val config = BatchMediaConfig(
		mediaType = MediaType.LOGO,
		fileSuffix = "_logo_",
		defaultExtension = "png",
		defaultMimeType = "image/png",
		getFolderForPlatform = { getOrCreatePlatformLogosFolder(it) }
	)
	return downloadAndSaveMediaBatch(logos.map { it.toBatchItem() }, platformId, romId, maxLogos, config)
}
/**
 * Download a logo from a URL and save it to local storage on the IO dispatcher.
 * Falls back to PNG when the server reports no MIME type.
 *
 * @param imageUrl URL of the logo to download.
 * @param parentFolder DocumentFile directory to save into.
 * @param sanitizedName Base name for the file (without extension).
 * @param index Index for file naming (e.g., "_logo_0.png", "_logo_1.png").
 */
private suspend fun downloadLogo(
	imageUrl: String,
	parentFolder: DocumentFile,
	sanitizedName: String,
	index: Int
): Result<String> = withContext(Dispatchers.IO) {
	// Every fallback is PNG, so an unrecognised image format is still stored under a PNG name and
	// type.
	downloadMediaFile(
		imageUrl = imageUrl,
		parentFolder = parentFolder,
		sanitizedName = sanitizedName,
		fileSuffix = "_logo_",
		index = index,
		defaultMimeType = "image/png",
		defaultExtension = "png",
		defaultFileMimeType = "image/png",
	)
}

/**
 * Download an image and save it to [parentFolder].
 *
 * The file extension and MIME type are picked from the response's MIME type (PNG or WebP),
 * falling back to the given defaults.
 */
internal fun downloadMediaFile(
	imageUrl: String,
	parentFolder: DocumentFile,
	sanitizedName: String,
	fileSuffix: String,
	index: Int,
	defaultMimeType: String,
	defaultExtension: String,
	defaultFileMimeType: String,
): Result<String> {
	// Downloads are capped at MAX_IMAGE_SIZE_BYTES. The lambda supplies the message used when an
	// image exceeds the cap.
	val downloadResult = mediaDownloadClient.download(imageUrl, USER_AGENT, MAX_IMAGE_SIZE_BYTES) { "Image too large" }
	// The return inside getOrElse leaves downloadMediaFile at once. Any download error is mapped
	// to a scrape exception, with DownloadFailed as the fallback.
	val media = downloadResult.getOrElse { error ->
		return Result.failure(error.toScrapeException(MediaSaveError.DownloadFailed()))
	}
	// A blank MIME type from the server is treated as the default, so the extension checks below
	// then pick the default format.
	val mimeType = media.mimeType.ifBlank { defaultMimeType }
	// The MIME type is matched by substring and PNG is checked before WebP. For logos,
	// "image/jpeg" matches neither and is saved as ".png" with "image/png".
	val fileExtension = when {
		mimeType.contains("png", ignoreCase = true) -> "png"
		mimeType.contains("webp", ignoreCase = true) -> "webp"
		else -> defaultExtension
	}
	// For example, sanitizedName "Doom", suffix "_logo_" and index 0 give "Doom_logo_0.png".
	val filename = "$sanitizedName$fileSuffix$index.$fileExtension"
	// The stored MIME type follows the chosen extension rather than the server's value, so the
	// name and type always agree.
	val fileMimeType = when (fileExtension) {
		"png" -> "image/png"
		"webp" -> "image/webp"
		else -> defaultFileMimeType
	}
	return mediaFileStore.writeFile(parentFolder, fileMimeType, filename, media.bytes, true)
}

/**
 * Get or create the logos subfolder for a platform.
 *
 * Thin delegate to [MediaFileStore.getOrCreatePlatformMediaSubfolder].
 *
 * @param platformName Platform display name
 * @return DocumentFile for the platform's logos folder
 */
internal suspend fun getOrCreatePlatformLogosFolder(platformName: String): DocumentFile? =
	mediaFileStore.getOrCreatePlatformMediaSubfolder(platformName, "logos")

/**
 * Get all saved logos for a ROM.
 *
 * @param romId The ROM ID
 * @param platformId The platform ID
 * @return List of logo records
 */
suspend fun getLogosForRom(romId: String, platformId: String): List<GameMedia> = gameMediaDao.getMediaByType(romId, platformId, MediaType.LOGO)

/**
 * Clear all scraped logos for a platform.
 *
 * @param platformId Platform ID to clear logos for
 */
suspend fun clearScrapedLogosForPlatform(platformId: String) {
	// The DAO call runs on the IO dispatcher so the caller's thread is not blocked by the
	// database.
	withContext(Dispatchers.IO) {
		gameMediaDao.clearScrapedMediaByTypeForPlatform(platformId, MediaType.LOGO)
	}
}

/**
 * Download and save video(s) for a ROM.
 *
 * Pre-filters videos by [MAX_VIDEO_SIZE_BYTES] before handing them to
 * [downloadAndSaveMediaBatch].
 *
 * @param videos List of videos from metadata provider.
 * @param platformId Platform ID for directory organization.
 * @param romId ROM ID for linking.
 * @param maxVideos Maximum videos to save (default 1).
 * @return The number of videos successfully saved.
 */
suspend fun downloadAndSaveVideos(
	videos: List<VideoMedia>,
	platformId: String,
	romId: String,
	maxVideos: Int = 1
): Result<Int> {
	// Pre-filter by size before downloading.
	val filteredVideos = filterVideosWithinSizeCap(videos, MAX_VIDEO_SIZE_BYTES)
	// fileSuffix here must match the "_video_" that downloadVideo passes.
	val config = BatchMediaConfig(
		mediaType = MediaType.VIDEO,
		fileSuffix = "_video_",
		defaultExtension = "mp4",
		defaultMimeType = "video/mp4",
		getFolderForPlatform = { getOrCreatePlatformVideosFolder(it) }
	)
	// Videos over the size cap are already dropped, so maxVideos only counts videos within the
	// cap.
	return downloadAndSaveMediaBatch(
		filteredVideos.map { it.toBatchItem() },
		platformId,
		romId,
		maxVideos,
		config
	)
}
/**
 * Download a video from a URL and save it to local storage on the IO dispatcher.
 * Delegates the HTTP download to [MediaDownloadClient] through [downloadVideoFile].
 *
 * @param videoUrl URL of the video to download.
 * @param parentFolder DocumentFile directory to save into.
 * @param sanitizedName The sanitized base name for the file.
 * @param index Index for file naming (e.g., "_video_0.mp4", "_video_1.mp4").
 */
private suspend fun downloadVideo(
	videoUrl: String,
	parentFolder: DocumentFile,
	sanitizedName: String,
	index: Int
): Result<String> = withContext(Dispatchers.IO) {
	downloadVideoFile(videoUrl, parentFolder, sanitizedName, "_video_", index)
}

/**
 * Shared implementation for downloading and saving a video from a URL to local storage.
 *
 * Streams the download, capped at [MAX_VIDEO_SIZE_BYTES], and picks the file extension
 * and MIME type from the response's MIME type so they match the container format.
 */
internal fun downloadVideoFile(
	videoUrl: String,
	parentFolder: DocumentFile,
	sanitizedName: String,
	fileSuffix: String,
	index: Int
): Result<String> {
	// The response is written straight to storage inside onResponse, so the whole video is never
	// held as one byte array. The size cap applies while streaming.
	val downloadResult = mediaDownloadClient.downloadStream(
		url = videoUrl,
		userAgent = USER_AGENT,
		maxBytes = MAX_VIDEO_SIZE_BYTES,
		consume = { mimeType, input ->
			// Determine the file extension from the response's MIME type.
			val fileExtension = videoFileExtensionForMime(mimeType)
			mediaFileStore.writeFileFromStream(
				folder = parentFolder,
				mimeType = videoMimeTypeForExtension(fileExtension),
				fileName = "$sanitizedName$fileSuffix$index.$fileExtension",
				input = input,
				overwrite = true,
			)
		},
	)
	// Map a download failure to a generic DownloadFailed scrape error.
	return downloadResult.getOrElse { Result.failure(it.toScrapeException(MediaSaveError.DownloadFailed())) }
}

/**
 * Get or create the videos subfolder for a platform.
 *
 * Thin delegate to [MediaFileStore.getOrCreatePlatformMediaSubfolder].
 *
 * @param platformName Platform display name
 * @return DocumentFile for the platform's videos folder
 */
internal suspend fun getOrCreatePlatformVideosFolder(platformName: String): DocumentFile? =
	mediaFileStore.getOrCreatePlatformMediaSubfolder(platformName, "videos")

    suspend fun clearMetadataForPlatform(platformId: String): Unit = withContext(Dispatchers.IO) {
        romDao.clearMetadataForPlatform(platformId)
    }

    /**
     * Deletes scraped media only (keeps user-provided media).
     * This removes the scraped files and clears the scraped media entries for the selected media types in the platform.
     */
    suspend fun clearScrapedMediaForPlatform(
        platformId: String,
        clearCovers: Boolean,
        clearScreenshots: Boolean,
        clearFanart: Boolean,
        clearLogos: Boolean,
        clearVideos: Boolean
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Validate platform exists
            if (platformDao.getPlatformById(platformId) == null) {
                // An unknown platform fails before any row or file is touched.
                return@withContext failure(MediaSaveError.PlatformNotFound)
            }

            val selectedTypes = scrapedMediaTypesToClear(
                clearCovers = clearCovers,
                clearScreenshots = clearScreenshots,
                clearFanart = clearFanart,
                clearLogos = clearLogos,
                clearVideos = clearVideos
            )

            // With no type selected, nothing is queried or deleted and the call still succeeds.
            if (selectedTypes.isEmpty()) return@withContext Result.success(Unit)

            // Read the paths before clearing the entries, since the cleared rows would no longer
            // be found afterwards.
            val mediaUrisToDelete = gameMediaDao.getScrapedMediaUrisForPlatform(platformId, selectedTypes)
            gameMediaDao.clearScrapedMediaByTypesForPlatform(platformId, selectedTypes)

            // Delete only scraped local files if we found any paths
            if (mediaUrisToDelete.isNotEmpty()) {
                // Files are deleted only after their entries are cleared. File.delete returns
                // false instead of throwing, so missing files are ignored.
                deleteSpecificFilesParallel(mediaUrisToDelete)
            }

            // Reactivate non-scraped media of the selected types.
            selectedTypes.forEach { type ->
                gameMediaDao.reactivateNonScrapedMediaForPlatform(platformId, type)
            }

            Result.success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to clear media for platform $platformId", e)
            // Any exception from the queries or the deletes becomes a failed Result, so partial
            // work is not rolled back.
            Result.failure(e.toScrapeException(MediaSaveError.OperationFailed))
        }
    }

    // Deletes the given files concurrently and returns once all deletions are done.
    private suspend fun deleteSpecificFilesParallel(uris: List<String>): Unit = coroutineScope {
        // Each launch inherits the IO dispatcher, and coroutineScope waits for all of them to
        // finish.
        uris.forEach { uri ->
            launch {
                if (Uri.parse(uri).scheme == "content") {
                    DocumentFile.fromSingleUri(context, Uri.parse(uri))?.delete()
                } else {
                    File(uri).delete()
                }
            }
        }
    }

    /**
     * Runs on the IO dispatcher. Every failure comes back as a Result rather than a throw,
     * including lookups that find nothing and thrown exceptions.
     */
    suspend fun downloadSingleMedia(
        imageUrl: String,
        platformId: String,
        romId: String,
        mediaType: MediaType,
        providerName: String
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            // The platform is needed before anything else, because its internalName selects the
            // folder and its native-Android flag changes how the base name is derived.
            val platform = platformDao.getPlatformById(platformId)
                ?: return@withContext failure(MediaSaveError.PlatformNotFound)
            val rom = romDao.getRomById(romId, platformId)
                ?: return@withContext failure(MediaSaveError.RomNotFound)

            // Media types without a folder fail here, before any download. A null folder means it
            // could not be obtained.
            val mediaFolder = when (mediaType) {
                MediaType.SCREENSHOT -> getOrCreatePlatformScreenshotsFolder(platform.internalName)
                MediaType.FANART -> getOrCreatePlatformFanartFolder(platform.internalName)
                MediaType.LOGO -> getOrCreatePlatformLogosFolder(platform.internalName)
                MediaType.VIDEO -> getOrCreatePlatformVideosFolder(platform.internalName)
                else -> return@withContext failure(MediaSaveError.UnsupportedMediaType(mediaType.name))
            } ?: return@withContext failure(MediaSaveError.MediaFolderUnavailable)

            val romBaseName = MediaNameNormalizer.deriveRomBaseName(rom.displayName, rom.fileName, platform.isNativeAndroid)
            val sanitizedRomBaseName = MediaNameNormalizer.sanitizeForFilename(romBaseName)
            // The number of stored media of this type becomes the index of the new file
            val index = gameMediaDao.countMediaByType(romId, platformId, mediaType)

            // For example, with two screenshots already stored, the new download gets index 2.
            val filePathResult = when (mediaType) {
                MediaType.SCREENSHOT -> downloadScreenshot(imageUrl, mediaFolder, sanitizedRomBaseName, index)
                MediaType.FANART -> downloadFanart(imageUrl, mediaFolder, sanitizedRomBaseName, index)
                MediaType.LOGO -> downloadLogo(imageUrl, mediaFolder, sanitizedRomBaseName, index)
                MediaType.VIDEO -> downloadVideo(imageUrl, mediaFolder, sanitizedRomBaseName, index)
                else -> return@withContext failure(MediaSaveError.UnsupportedMediaType(mediaType.name))
            }

            // A database row is written only after a successful download. A failed result is
            // returned unchanged and leaves no row.
            if (filePathResult.isSuccess) {
                // The sortIndex matches the index used in the file name.
                mediaPersistenceService.insertMediaWithActivation(
                    romId = romId,
                    platformId = platformId,
                    mediaType = mediaType,
                    uri = filePathResult.getOrThrow(),
                    source = MediaSource.SCRAPED,
                    sortOrder = index,
                    providerName = providerName,
                    createdAt = System.currentTimeMillis(),
                    forceActive = true,
                    activateIfNone = true
                )
            }

            filePathResult
        } catch (e: Exception) {
            Result.failure(e.toScrapeException(MediaSaveError.OperationFailed))
        }
    }

    /**
     * Download a single screenshot from a URL and save it to storage.
     *
     * This method downloads the provided image URL and stores it in the screenshots
     * directory, associating it with the specified ROM.
     */
    suspend fun downloadSingleScreenshot(
        imageUrl: String,
        platformId: String,
        romId: String,
        providerName: String
    ): Result<String> {
        // Unlike the other single downloads, screenshots have no default providerName, so callers
        // must always pass one.
        return downloadSingleMedia(imageUrl, platformId, romId, MediaType.SCREENSHOT, providerName)
    }

    /**
     * Download a single fanart from a URL and save it to storage.
     */
    suspend fun downloadSingleFanart(
        imageUrl: String, platformId: String, romId: String, providerName: String = "User Selection"
    ): Result<String> {
        // When the caller omits providerName, it is recorded as "User Selection".
        return downloadSingleMedia(imageUrl, platformId, romId, MediaType.FANART, providerName)
    }

    /**
     * Download a single logo from a URL and save it to storage.
     */
    suspend fun downloadSingleLogo(
        imageUrl: String, platformId: String, romId: String, providerName: String = "User Selection"
    ): Result<String> {
        return downloadSingleMedia(imageUrl, platformId, romId, MediaType.LOGO, providerName)
    }

    /**
     * Download a single video (movie) from a URL and save it to storage.
     */
    suspend fun downloadSingleVideo(
        videoUrl: String, platformId: String, romId: String, providerName: String = "User Selection"
    ): Result<String> {
        return downloadSingleMedia(videoUrl, platformId, romId, MediaType.VIDEO, providerName)
    }

    /** How one media type is stored in a batch download: file naming, defaults and target folder. */
    internal data class BatchMediaConfig(
        val mediaType: MediaType,
        val fileSuffix: String,
        val defaultExtension: String,
        val defaultMimeType: String,
        val getFolderForPlatform: suspend (String) -> DocumentFile?
    )

    /** A single item to download in a batch: its URL, optional dimensions and provider. */
    internal data class BatchMediaItem(val url: String, val width: Int?, val height: Int?, val providerName: String?)
}
