package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.repositories.ScrapingRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import javax.inject.Inject

/**
 * Use case for clearing all scraped artwork for a platform.
 * Only deletes artwork types that are currently enabled in settings.
 */
class ClearCoverArtUseCase @Inject constructor(
    private val scrapingRepository: ScrapingRepository,
    private val scrapingSettingsRepository: ScrapingSettingsRepository
) {
    /**
     * Clears enabled artwork types for all ROMs in a platform.
     * @param platformId The platform to clear artwork for
     * @return Result with success info or error details
     */
    suspend operator fun invoke(platformId: String): Result<Unit> {
        // Each setting is read once here, so the media clear and the metadata clear below both act
        // on the same set of flags.
        val isCoverEnabled = scrapingSettingsRepository.isScrapeCoverEnabled()
        val isScreenshotsEnabled = scrapingSettingsRepository.isScrapeScreenshotsEnabled()
        val isFanartEnabled = scrapingSettingsRepository.isScrapeFanartEnabled()
        val isLogosEnabled = scrapingSettingsRepository.isScrapeLogosEnabled()
        val isVideosEnabled = scrapingSettingsRepository.isScrapeVideosEnabled()
        val isMetadataEnabled = scrapingSettingsRepository.isScrapeMetadataEnabled()

        // If nothing is enabled, return early
        if (!isCoverEnabled && !isScreenshotsEnabled && !isFanartEnabled && !isLogosEnabled && !isVideosEnabled && !isMetadataEnabled) {
            // With every type disabled nothing is deleted, and this still counts as success.
            return Result.success(Unit)
        }

        // Clear scraped media types individually
        val result = scrapingRepository.clearScrapedMediaForPlatform(
            platformId,
            clearCovers = isCoverEnabled,
            clearScreenshots = isScreenshotsEnabled,
            clearFanart = isFanartEnabled,
            clearLogos = isLogosEnabled,
            clearVideos = isVideosEnabled
        )

        // Clear metadata if enabled
        if (isMetadataEnabled) {
            // Runs even when the media clear failed. The returned value reflects the media clear
            // only, not this call.
            scrapingRepository.clearMetadataForPlatform(platformId)
        }

        return result
    }
}
