package com.obnelia.launcher.data.repositories

import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.dao.PlatformDao
import com.obnelia.launcher.data.dao.RomDao
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.scraping.errors.MediaSaveError
import com.obnelia.launcher.data.scraping.errors.toScrapeException
import com.obnelia.launcher.data.scraping.persistence.MediaPersistenceService
import com.obnelia.launcher.data.scraping.util.MediaNameNormalizer
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class ScrapingRepository @Inject constructor(
    private val mediaPersistenceService: MediaPersistenceService,
    private val romDao: RomDao,
    private val platformDao: PlatformDao,
    private val gameMediaDao: GameMediaDao
) {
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

            val romBaseName = MediaNameNormalizer.deriveRomBaseName(rom.displayName, rom.fileName, platform.isNativeAndroid())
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
                    filePath = filePathResult.getOrThrow(),
                    source = MediaSource.SCRAPED,
                    sortIndex = index,
                    sourceApi = providerName,
                    fetchedAt = System.currentTimeMillis(),
                    isAnimated = false,
                    isActive = true
                )
            }

            filePathResult
        } catch (e: Exception) {
            Result.failure(e.toScrapeException(MediaSaveError.OperationFailed))
        }
    }
}
