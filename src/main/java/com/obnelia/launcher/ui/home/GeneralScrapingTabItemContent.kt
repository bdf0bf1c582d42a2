/*
 * Builds the media-type options card for the general scraping tab. The six scrape flags, the cover
 * format and the progress flag are packed unchanged into a MediaTypesCardState, and the change
 * callbacks and sound manager pass straight through. The caller's first-focus modifier is handed
 * on as the card's firstChipModifier.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.scraping.CoverFormatPreference

@Composable
internal fun LazyItemScope.GeneralScrapingTabItemContent(
    scrapeCover: Boolean,
    scrapeScreenshots: Boolean,
    scrapeFanart: Boolean,
    scrapeLogos: Boolean,
    scrapeVideos: Boolean,
    scrapeMetadata: Boolean,
    coverFormat: CoverFormatPreference,
    scrapingInProgress: Boolean,
    screenScraperUsername: String?,
    providerEnabled: Map<String, Boolean>,
    onScrapeCoverChanged: (Boolean) -> Unit,
    onScrapeScreenshotsChanged: (Boolean) -> Unit,
    onScrapeFanartChanged: (Boolean) -> Unit,
    onScrapeLogosChanged: (Boolean) -> Unit,
    onScrapeVideosChanged: (Boolean) -> Unit,
    onScrapeMetadataChanged: (Boolean) -> Unit,
    onCoverFormatChanged: (CoverFormatPreference) -> Unit,
    soundManager: SoundManager,
    firstFocusModifier: Modifier
) {
    // screenScraperAvailable needs a non-null username and the provider not switched off. Username
    // "u" with no map entry gives true, and with "screenscraper" mapped to false gives false. A
    // null username gives false whatever the map holds, while an empty username still counts as
    // present.
    MediaTypesCard(
        state =
            MediaTypesCardState(
                scrapeCover = scrapeCover,
                scrapeScreenshots = scrapeScreenshots,
                scrapeFanart = scrapeFanart,
                scrapeLogos = scrapeLogos,
                scrapeVideos = scrapeVideos,
                scrapeMetadata = scrapeMetadata,
                coverFormat = coverFormat,
                scrapingInProgress = scrapingInProgress,
                // A missing entry counts as enabled
                screenScraperAvailable = screenScraperUsername != null && providerEnabled["screenscraper"] != false
            ),
        onScrapeCoverChanged = onScrapeCoverChanged,
        onScrapeScreenshotsChanged = onScrapeScreenshotsChanged,
        onScrapeFanartChanged = onScrapeFanartChanged,
        onScrapeLogosChanged = onScrapeLogosChanged,
        onScrapeVideosChanged = onScrapeVideosChanged,
        onScrapeMetadataChanged = onScrapeMetadataChanged,
        onCoverFormatChanged = onCoverFormatChanged,
        soundManager = soundManager,
        firstChipModifier = firstFocusModifier
    )
}
