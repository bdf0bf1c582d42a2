package com.obnelia.launcher.data.scraping.provider

import com.obnelia.launcher.data.scraping.models.ScreenScraperGame
import com.obnelia.launcher.data.scraping.models.ScreenScraperMedia

/**
 * Builds the [CoverImage] list for a game from its candidate ScreenScraper medias.
 *
 * Strategy:
 * 1. Find the first media in one of the user's preferred regions (screenScraperRegionPriority),
 *    falling back to the first candidate.
 * 2. Fetch its real pixel dimensions by downloading the image and decoding only its bounds.
 * 3. For every candidate media: use real dims for the chosen one, type-based estimates for the rest.
 *
 * @param candidateMedias  Medias to include.
 * @param aspectRatio      Aspect ratio used for dimension estimation.
 */
internal suspend fun ScreenScraperProvider.buildCoverImages(
    candidateMedias: List<ScreenScraperMedia>,
    aspectRatio: Float?,
    game: ScreenScraperGame
): List<CoverImage> {
    // Preferred region codes
    val priorities = settingsRepository.getScreenScraperRegionPriority()

    // Try to find a media in a preferred region (from candidates in the chosen tier)
    val sourceMedia = candidateMedias.firstOrNull { media ->
        val region = media.region?.lowercase()?.let {
            // Full region names map to the short codes used in the priority list, e.g. "Europe"
            // becomes "eu"; any other value passes through lowercased.
            when (it) {
                "europe" -> "eu"
                "usa" -> "us"
                "japan" -> "jp"
                "world" -> "wor"
                else -> it
            }
        }
        // Picks the first candidate whose region is listed at all, in candidate order, not the
        // best-ranked region.
        region in priorities
    } ?: candidateMedias.firstOrNull()

    // Fetch real dimensions for the source media only
    val sourceDims = sourceMedia?.let { fetchRealDimensions(it.url) }

    return candidateMedias.map { media ->
        val isSource = media == sourceMedia
        val realDims = if (isSource) sourceDims else null
        // Real dimensions only when the fetch succeeded; otherwise both sides fall back to the
        // type-based estimate.
        val width = realDims?.first ?: estimateWidth(media.type, aspectRatio)
        val height = realDims?.second ?: estimateHeight(media.type, aspectRatio)
        // A null region is interpolated as the text "null" in this id.
        CoverImage(
            "${game.id}_${media.type}_${media.region}",
            media.url,
            media.url,
            width,
            height,
            isAspectRatioEstimated = realDims == null, // estimated dimensions may be inaccurate
            style = media.type,
            notes = media.region
        )
    }
}
