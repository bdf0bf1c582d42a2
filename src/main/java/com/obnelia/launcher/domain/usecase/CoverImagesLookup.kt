/*
 * Fetches cover images for an already matched game from one provider and, when metadata is
 * enabled, also writes that game's metadata into holders the caller passes in. Results beyond the
 * images come back through the shared scrapedMetadata reference and metadataByProvider map, not
 * through the return value.
 */
package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.scraping.provider.CoverArtProvider
import com.obnelia.launcher.data.scraping.provider.CoverImage
import com.obnelia.launcher.data.scraping.provider.GameSearchResult
import com.obnelia.launcher.data.scraping.provider.ScrapedMetadata
import kotlin.jvm.internal.Ref

internal class CoverImagesLookup(
    private val provider: CoverArtProvider,
    private val gameResult: GameSearchResult,
    private val aspectRatio: Float,
    private val metadataEnabled: Boolean,
    private val scrapedMetadata: Ref.ObjectRef<ScrapedMetadata?>,
    private val metadataByProvider: MutableMap<String, ScrapedMetadata>,
    private val providerId: String,
) {
    suspend operator fun invoke(): List<CoverImage> {
        val images = provider.getImages(gameResult.id, aspectRatio)
        if (!metadataEnabled) return images
        // Providers without metadata support, or without a result, fall back to the game name only
        scrapedMetadata.element =
            if (!provider.supportsMetadata) {
                ScrapedMetadata(title = gameResult.name)
            } else {
                provider.getMetadata(gameResult.id) ?: ScrapedMetadata(title = gameResult.name)
            }
        // Only metadata from providers that support it is stored under providerId, so the
        // name-only fallback lands in scrapedMetadata but never in the map.
        if (provider.supportsMetadata) scrapedMetadata.element?.let { metadataByProvider[providerId] = it }
        return images
    }
}
