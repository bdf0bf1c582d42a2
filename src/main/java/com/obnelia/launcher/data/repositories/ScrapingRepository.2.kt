package com.obnelia.launcher.data.repositories

import android.util.Log
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.dao.PlatformDao
import com.obnelia.launcher.data.dao.RomDao
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.scraping.errors.MediaSaveError
import com.obnelia.launcher.data.scraping.errors.toScrapeException
import com.obnelia.launcher.data.scraping.network.MediaDownloadClient
import com.obnelia.launcher.data.scraping.persistence.MediaPersistenceService
import com.obnelia.launcher.data.scraping.storage.MediaFileStore
import com.obnelia.launcher.data.scraping.util.MediaNameNormalizer
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class ScrapingRepository @Inject constructor(
    private val romDao: RomDao,
    private val platformDao: PlatformDao,
    private val gameMediaDao: GameMediaDao,
    private val mediaFileStore: MediaFileStore,
    private val mediaDownloadClient: MediaDownloadClient,
    private val mediaPersistenceService: MediaPersistenceService,
) {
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
                imageUrl = imageUrl,
                userAgent = "ObneLia",
                maxBytes = 10L * 1024 * 1024,
                oversizedMessage = { sizeBytes -> "Image too large: ${sizeBytes / 1024 / 1024}MB (max 10MB)" }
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
                        directory = coversFolder,
                        mimeType = mimeType,
                        displayName = fileName,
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
                    timestamp = lastScraped,
                    providerRef = providerName,
                    forceActive = forceActive,
                    coverWidth = coverWidth,
                    coverHeight = coverHeight
                )
            }
        } catch (e: Exception) {
            // Failures are only logged. The caller gets no result and cannot tell success from
            // failure.
            Log.e("ScrapingRepository", "Failed to update ROM cover art", e)
        }
    }

}
