/*
 * Builds the scraping summary totals. The all-collection entry is dropped, and each media setting
 * is read once as a 1 or 0 flag. The ROM counts for each platform are summed, along with the
 * counts of ROMs that lack any enabled media type or metadata.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.models.PlatformWithDetails

/** Counts all ROMs and the ROMs that need scraping across the given [platforms]. */
private suspend fun countScrapeInfo(
    model: ScrapingViewModel,
    platforms: List<PlatformWithDetails>
): PlatformScrapeInfo {
    // Skipped by id so its ROMs are not added to either total.
    val filteredPlatforms = platforms.filter { it.platform.id != "all_collection" }

    // Settings are read once before the loop, so every platform is counted with the same flags.
    val coverEnabled = model.scrapingSettingsRepository.isScrapeCoverEnabled().toFlag()
    val screenshotsEnabled = model.scrapingSettingsRepository.isScrapeScreenshotsEnabled().toFlag()
    val fanartEnabled = model.scrapingSettingsRepository.isScrapeFanartEnabled().toFlag()
    val logoEnabled = model.scrapingSettingsRepository.isScrapeLogosEnabled().toFlag()
    val videoEnabled = model.scrapingSettingsRepository.isScrapeVideosEnabled().toFlag()
    val metadataEnabled = model.scrapingSettingsRepository.isScrapeMetadataEnabled().toFlag()

    var totalRoms = 0
    var totalRomsToScrape = 0

    filteredPlatforms.forEach { p ->
        val platformId = p.platform.id
        totalRoms += model.romDao.countForPlatform(platformId)
        // Example: platforms with 10 and 5 ROMs, of which 3 and 0 lack enabled media, give 15
        // total and 3 to scrape.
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

    // The first argument is null; only the two totals are filled.
    return PlatformScrapeInfo(
        null,
        totalRoms,
        totalRomsToScrape
    )
}

/** The DAO query takes each media type flag as 1 or 0. */
private fun Boolean.toFlag(): Int = if (this) 1 else 0
