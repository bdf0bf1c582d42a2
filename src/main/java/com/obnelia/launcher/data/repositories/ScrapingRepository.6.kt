package com.obnelia.launcher.data.repositories

import android.util.Log
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.dao.PlatformDao
import com.obnelia.launcher.data.dao.RomDao
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.scraping.errors.MediaSaveError
import com.obnelia.launcher.data.scraping.errors.toScrapeException
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Singleton
class ScrapingRepository @Inject constructor(
    private val romDao: RomDao,
    private val platformDao: PlatformDao,
    private val gameMediaDao: GameMediaDao
) {
    companion object {
        private const val TAG = "ScrapingRepository"

        internal fun scrapedMediaTypesToClear(
            clearCovers: Boolean,
            clearScreenshots: Boolean,
            clearFanart: Boolean,
            clearLogos: Boolean,
            clearVideos: Boolean
        ): List<MediaType> {
            return buildList {
                // Covers clears both front and back; for example, covers plus videos gives
                // FRONT_COVER, BACK_COVER, VIDEO.
                addIfSelected(clearCovers, MediaType.FRONT_COVER, MediaType.BACK_COVER)
                addIfSelected(clearScreenshots, MediaType.SCREENSHOT)
                addIfSelected(clearLogos, MediaType.LOGO)
                // Fanart also clears BACKGROUND.
                addIfSelected(clearFanart, MediaType.FANART, MediaType.BACKGROUND)
                addIfSelected(clearVideos, MediaType.VIDEO)
            }
        }

        private fun MutableList<MediaType>.addIfSelected(selected: Boolean, vararg types: MediaType) {
            if (selected) addAll(types)
        }
    }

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
            launch { File(uri).delete() }
        }
    }

}
