package com.obnelia.launcher.data.repositories

import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.scraping.provider.FanartMedia
import com.obnelia.launcher.data.scraping.provider.ScreenshotMedia
import com.obnelia.launcher.data.scraping.storage.MediaFileStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads scraped media for a game, stores the files through [MediaFileStore]
 * and keeps the matching entries in [GameMediaDao].
 */
@Singleton
class ScrapingRepository @Inject constructor(
    private val gameMediaDao: GameMediaDao,
    private val mediaFileStore: MediaFileStore
) {
    private suspend fun downloadAndSaveMediaBatch(
        mediaItems: List<BatchMediaItem>,
        platformId: String,
        romId: String,
        maxItems: Int,
        config: BatchMediaConfig
    ): Result<Int> = withContext(Dispatchers.IO) {
        // An exception from the folder lookup or from an insert ends the whole batch as a failed
        // Result. Rows inserted before it are not removed by this method.
        runCatching {
            // One folder per media type and platform, shared by every item of the batch
            val folder = config.folderProvider(platformId)
            var savedCount = 0
            // The cap applies before any download, so a failed item is not replaced by a later
            // one. With 5 items, maxItems = 3 and one failure, 2 are saved and items 4 and 5 are
            // never tried. maxItems = 0 saves nothing. A negative value makes take throw, which
            // comes back as a failed Result.
            for (item in mediaItems.take(maxItems)) {
                // A failure of a single download becomes null here, so it only skips that item.
                val filePath = downloadMediaFile(
                    item.imageUrl, folder, romId, config.fileSuffix, item.index,
                    config.defaultContentType, config.defaultExtension, config.defaultContentType
                ).getOrNull()
                // Skipping an empty path means every row written below refers to a file that
                // downloadMediaFile reported as stored.
                if (filePath.isNullOrEmpty()) continue
                gameMediaDao.insert(
                    GameMedia(
                        romId = romId,
                        platformId = platformId,
                        type = config.mediaType,
                        filePath = filePath,
                        mimeType = config.defaultContentType
                    )
                )
                savedCount++
            }
            // This counts inserted rows only, so it can be lower than min(maxItems, list size).
            savedCount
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
            defaultContentType = "image/jpeg",
            folderProvider = { getOrCreatePlatformScreenshotsFolder(it) }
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
    private suspend fun getOrCreatePlatformScreenshotsFolder(platformName: String): DocumentFile =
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
            defaultContentType = "image/jpeg",
            folderProvider = { getOrCreatePlatformFanartFolder(it) }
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
    private suspend fun getOrCreatePlatformFanartFolder(platformName: String): DocumentFile =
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

}
