/*
 * Downloads up to maxItems scraped media URLs for one ROM into a platform folder chosen by the
 * config, then hands the results to the persistence service to replace earlier scraped media of
 * that type. Platform, ROM, folder and write permission are checked in that order, and each miss
 * returns its own MediaSaveError. Videos and other media go through separate download helpers. A
 * failed item is logged and skipped, not fatal, and any thrown exception becomes a failed Result.
 */
package com.obnelia.launcher.data.repositories

import android.util.Log
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.scraping.errors.MediaSaveError
import com.obnelia.launcher.data.scraping.errors.toScrapeException
import com.obnelia.launcher.data.scraping.util.MediaNameNormalizer
import java.util.UUID

/**
 * Downloads and saves multiple media files in a batch.
 */
internal suspend fun ScrapingRepository.downloadAndSaveMediaBatch(
    mediaItems: List<ScrapingRepository.BatchMediaItem>,
    platformId: String,
    romId: String,
    maxItems: Int,
    config: ScrapingRepository.BatchMediaConfig
): Result<Int> {
    return try {
        // Empty input returns success(0) before any lookup, so existing scraped media stays
        // untouched.
        if (mediaItems.isEmpty()) return Result.success(0)

        val platform = platformDao.getPlatformById(platformId)
            ?: return failure(MediaSaveError.PlatformNotFound)

        val rom = romDao.getRomById(romId, platformId)
            ?: return failure(MediaSaveError.RomNotFound)

        // The config resolves the folder from the platform's internalName, and null means no
        // usable folder.
        val mediaFolder = config.getFolderForPlatform(platform.internalName)
            ?: return failure(MediaSaveError.MediaFolderUnavailable)

        if (!mediaFolder.canWrite()) {
            return failure(MediaSaveError.NoWritePermission)
        }

        // All files in the batch share this sanitized stem and differ only by fileSuffix and
        // index.
        val romBaseName = MediaNameNormalizer.deriveRomBaseName(
            rom.displayName,
            rom.fileName,
            platform.isNativeAndroid
        )
        val sanitizedBaseName = MediaNameNormalizer.sanitizeForFilename(romBaseName)

        val existingActiveMedia =
            gameMediaDao.getActiveMedia(romId, platformId, config.mediaType)
        // True when the current active media came from a source other than SCRAPED or APP_ICON. In
        // that case no new item is marked active, so that choice survives.
        val keepLocalThumbnail = existingActiveMedia != null &&
            existingActiveMedia.source != MediaSource.SCRAPED &&
            existingActiveMedia.source != MediaSource.APP_ICON
        // Keeps the active position across re-scrapes. If the active scraped item had sortOrder 2,
        // the new item at index 2 becomes active. Otherwise index 0 does.
        val initialSortOrder = if (existingActiveMedia?.source == MediaSource.SCRAPED) {
            existingActiveMedia.sortOrder
        } else {
            0
        }

        val savedMedia = mutableListOf<GameMedia>()

        // index is the position in the input list. With maxItems 3 only indices 0 to 2 are tried,
        // and a failed download leaves a gap in sortOrder.
        mediaItems.take(maxItems).forEachIndexed { index, item ->
            val result = if (config.mediaType == MediaType.VIDEO) {
                downloadVideoFile(
                    videoUrl = item.url,
                    parentFolder = mediaFolder,
                    sanitizedName = sanitizedBaseName,
                    fileSuffix = config.fileSuffix,
                    index = index
                )
            } else {
                downloadMediaFile(
                    imageUrl = item.url,
                    parentFolder = mediaFolder,
                    sanitizedName = sanitizedBaseName,
                    fileSuffix = config.fileSuffix,
                    index = index,
                    defaultMimeType = config.defaultMimeType,
                    defaultExtension = config.defaultExtension,
                    defaultFileMimeType = config.defaultMimeType
                )
            }

            result.onSuccess { uri ->
                val isPrimary = !keepLocalThumbnail && index == initialSortOrder
                savedMedia.add(
                    GameMedia(
                        id = UUID.randomUUID().toString(),
                        romId = romId,
                        platformId = platformId,
                        mediaType = config.mediaType,
                        uri = uri,
                        source = MediaSource.SCRAPED,
                        isActive = isPrimary,
                        sortOrder = index,
                        width = item.width,
                        height = item.height,
                        providerName = item.providerName
                    )
                )
            }.onFailure { error ->
                // Continue with other items, but log failures
                Log.w(
                    "ScrapingRepository",
                    "Failed to download ${config.mediaType.name.lowercase()} $index",
                    error
                )
            }
        }

        // Replace previously scraped media with the new batch
        val insertedCount = mediaPersistenceService.replaceScrapedMediaBatch(
            romId = romId,
            platformId = platformId,
            mediaType = config.mediaType,
            downloadedMedia = savedMedia,
            hasNonScrapedActive = keepLocalThumbnail
        )

        // The count comes from the persistence service, not from savedMedia.size.
        Result.success(insertedCount)
    } catch (e: Exception) {
        Log.e("ScrapingRepository", "Failed to download ${config.mediaType.name.lowercase()}", e)
        // MediaSaveError.OperationFailed is passed to toScrapeException as the error for this
        // catch-all case.
        Result.failure(e.toScrapeException(MediaSaveError.OperationFailed))
    }
}
