package com.obnelia.launcher.ui.home.viewmodels

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.dao.RomDao
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

@HiltViewModel
class ScrapingViewModel @Inject constructor(
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
    private val platformRepository: PlatformRepository,
    private val gameMediaDao: GameMediaDao,
    private val romDao: RomDao
) : ViewModel() {

    /**
     * Runs image auto-detection for every platform and logs how many platforms got images.
     */
    fun autoDetectAllPlatformImages() {
        viewModelScope.launch {
            // One try wraps the whole loop, so an exception on any platform stops detection for
            // every platform after it.
            try {
                // first() takes one snapshot of the platform list, so platforms added while this
                // runs are not processed.
                val platforms = platformRepository.getAllPlatforms().first()
                var detectedCount = 0
                for (platform in platforms) {
                    val detected = autoDetectPlatformImages(platform)
                    if (detected) detectedCount++
                }
                // Nothing is logged when no platform returns true, including when the list is
                // empty.
                if (detectedCount > 0) {
                    Log.d(TAG, "Auto-detected images for $detectedCount platforms")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to auto-detect platform images", e)
            }
        }
    }

    companion object {
        private const val TAG = "ScrapingViewModel"
    }

    fun requestAssetsFolder() {
        Log.d(TAG, "Request assets folder - Not implemented in VM yet")
    }

    fun requestPlatformOverride(platformId: String) {
        Log.d(TAG, "Request platform override for $platformId - Not implemented in VM yet")
    }

    /**
     * The scrape settings are read again on every call, so the result follows the current toggles.
     */
    suspend fun getPlatformScrapeInfo(platformId: String): PlatformScrapeInfo = withContext(Dispatchers.IO) {
        val total = romDao.countForPlatform(platformId)
        // Enabled media types are passed to the query as 1/0 flags
        val c = if (scrapingSettingsRepository.isScrapeCoverEnabled()) 1 else 0
        val s = if (scrapingSettingsRepository.isScrapeScreenshotsEnabled()) 1 else 0
        val f = if (scrapingSettingsRepository.isScrapeFanartEnabled()) 1 else 0
        val l = if (scrapingSettingsRepository.isScrapeLogosEnabled()) 1 else 0
        val v = if (scrapingSettingsRepository.isScrapeVideosEnabled()) 1 else 0
        val m = if (scrapingSettingsRepository.isScrapeMetadataEnabled()) 1 else 0
        val withMissing = gameMediaDao.countRomsMissingAnyMediaTypeOrMetadata(platformId, c, s, f, l, v, m)
        PlatformScrapeInfo(
            platformId = platformId,
            totalRoms = total,
            romsWithMissingMedia = withMissing
        )
    }

    suspend fun getAllPlatformsScrapeInfo(platforms: List<PlatformWithDetails>): PlatformScrapeInfo =
        withContext(Dispatchers.IO) {
            var total = 0
            var withMissing = 0
            // Settings and counts are queried once per platform. For example, ROM counts 10 and 5
            // with 3 and 0 missing give 15 total and 3 missing.
            for (item in platforms) {
                val info = getPlatformScrapeInfo(item.platform.id)
                total += info.totalRoms
                withMissing += info.romsWithMissingMedia
            }
            // An empty list yields 0 and 0 under the id "all".
            PlatformScrapeInfo(
                platformId = "all",
                totalRoms = total,
                romsWithMissingMedia = withMissing
            )
        }
}
