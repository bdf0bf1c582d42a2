package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.scraping.CoverFormatPreference

/**
 * Snapshot of the user's scraping-related settings + scraping state
 * for the "Media Types" card.
 */
internal data class MediaTypesCardState(
    val scrapeCover: Boolean,
    val scrapeScreenshots: Boolean,
    val scrapeFanart: Boolean,
    val scrapeLogos: Boolean,
    val scrapeVideos: Boolean,
    val scrapeMetadata: Boolean,
    val coverFormat: CoverFormatPreference,
    val scrapingInProgress: Boolean,
    val screenScraperAvailable: Boolean,
)
