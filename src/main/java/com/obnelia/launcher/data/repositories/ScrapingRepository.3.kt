package com.obnelia.launcher.data.repositories

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.dao.PlatformDao
import com.obnelia.launcher.data.dao.RomDao
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.scraping.errors.MediaSaveError
import com.obnelia.launcher.data.scraping.errors.toScrapeException
import com.obnelia.launcher.data.scraping.persistence.MediaPersistenceService
import com.obnelia.launcher.data.scraping.storage.MediaFileStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class ScrapingRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val romDao: RomDao,
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
    private val platformDao: PlatformDao,
    private val gameMediaDao: GameMediaDao,
    private val mediaFileStore: MediaFileStore,
    private val mediaPersistenceService: MediaPersistenceService
) {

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

}
