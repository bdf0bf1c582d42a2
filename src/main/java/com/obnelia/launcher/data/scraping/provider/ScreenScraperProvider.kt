package com.obnelia.launcher.data.scraping.provider

import com.obnelia.launcher.data.scraping.CoverFormatPreference
import com.obnelia.launcher.data.scraping.models.ScreenScraperMedia

fun parseScreenScraperCoverExtras(
    gameId: String,
    medias: List<ScreenScraperMedia>,
    types: List<String>,
    regionPriority: List<String>
): List<CoverImage> {
    // Sorted by the type's position in types, then region rank; the stable sort keeps input order
    // among ties.
    return medias
        .filter { it.type in types }
        .sortedWith(
            compareBy(
                { types.indexOf(it.type) },
                { coverExtraRegionRank(it.region, regionPriority) }
            )
        )
        .map { media ->
            val (w, h) = coverExtraDimensions(media.type)
            CoverImage(
                "${gameId}_${media.type}_${media.region ?: ""}",
                media.url,
                media.url,
                w,
                h,
                compatible = true,
                mediaType = media.type,
                region = media.region
            )
        }
}

fun selectScreenScraperCoverMedias(
    medias: List<ScreenScraperMedia>,
    tiers: List<List<String>>,
    regionPriority: List<String>
): List<ScreenScraperMedia> {
    for (tier in tiers) {
        val selected = medias
            .filter { it.type in tier }
            .sortedWith(
                compareBy<ScreenScraperMedia> { tier.indexOf(it.type) }
                    .thenBy { coverExtraRegionRank(it.region, regionPriority) }
            )
        // The first tier with any matching media wins; later tiers are never consulted.
        if (selected.isNotEmpty()) return selected
    }
    // Also returned when tiers is empty.
    return emptyList()
}

fun screenScraperCoverImagesForFormat(
    gameId: String,
    medias: List<ScreenScraperMedia>,
    preference: CoverFormatPreference,
    regionPriority: List<String>
): List<CoverImage> {
    for ((index, tier) in CoverFormatPreference.coverTypeTiers(preference).withIndex()) {
        // Each tier is searched on its own so its index is known for isPrimary.
        val selected = selectScreenScraperCoverMedias(medias, listOf(tier), regionPriority)
        if (selected.isNotEmpty()) {
            // Only medias from the first (preferred) tier are marked as primary
            val isPrimary = index == 0
            return selected.map { media ->
                val (w, h) = coverExtraDimensions(media.type)
                CoverImage(
                    "${gameId}_${media.type}_${media.region ?: ""}",
                    media.url,
                    media.url,
                    w,
                    h,
                    compatible = true,
                    isAddedToTop = isPrimary,
                    mediaType = media.type,
                    region = media.region
                )
            }
        }
    }
    // No tier matched, so no cover images at all.
    return emptyList()
}

/** Position of [region] in [regionPriority] after mapping full region names to short codes. */
private fun coverExtraRegionRank(region: String?, regionPriority: List<String>): Int {
    // Null regions sort after every listed region.
    if (region == null) return Int.MAX_VALUE
    // Same name-to-code mapping as buildCoverImages, e.g. "USA" becomes "us".
    val normalized = when (region.lowercase()) {
        "europe" -> "eu"
        "usa" -> "us"
        "japan" -> "jp"
        "world" -> "wor"
        else -> region.lowercase()
    }
    val idx = regionPriority.indexOf(normalized)
    // Unlisted regions tie with null at the end.
    return if (idx >= 0) idx else Int.MAX_VALUE
}

/** Estimated pixel dimensions for a ScreenScraper media type. */
private fun coverExtraDimensions(mediaType: String): Pair<Int, Int> =
    when (mediaType) {
        "box-3D", "box-2D" -> 600 to 900
        "mixrbv1", "mixrbv2" -> 640 to 480
        else -> 512 to 512
    }
