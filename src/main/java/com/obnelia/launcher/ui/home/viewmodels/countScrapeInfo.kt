package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.models.PlatformWithDetails

/** Counts all ROMs and the ROMs that need scraping across the given [platforms]. */
private suspend fun countScrapeInfo(
    model: ScrapingViewModel,
    platforms: List<PlatformWithDetails>
): PlatformScrapeInfo {
    // The "all_collection" entry is left out of both totals.
    val filteredPlatforms = platforms.filter { it.platform.id != "all_collection" }

    // Flags are read once, so every platform is counted against the same settings.
    val coverEnabled = model.scrapingSettingsRepository.isScrapeCoverEnabled()
    val screenshotsEnabled = model.scrapingSettingsRepository.isScrapeScreenshotsEnabled()
    val fanartEnabled = model.scrapingSettingsRepository.isScrapeFanartEnabled()
    val logoEnabled = model.scrapingSettingsRepository.isScrapeLogosEnabled()
    val videoEnabled = model.scrapingSettingsRepository.isScrapeVideosEnabled()
    val metadataEnabled = model.scrapingSettingsRepository.isScrapeMetadataEnabled()

    var totalRoms = 0
    var totalRomsToScrape = 0

    filteredPlatforms.forEach { p ->
        val platformId = p.platform.id
        totalRoms += model.romDao.countForPlatform(platformId)
        // A ROM missing several enabled types still counts once. E.g. platforms with 10 and 5
        // ROMs, 3 and 0 missing, give 15 and 3.
        totalRomsToScrape += model.gameMediaDao.countRomsMissingAnyMediaTypeOrMetadata(
            platformId,
            coverEnabled,
            screenshotsEnabled,
            fanartEnabled,
            logoEnabled,
            videoEnabled,
            metadataEnabled,
        )
    }

    return PlatformScrapeInfo(
        null,
        totalRoms,
        totalRomsToScrape
    )
}
