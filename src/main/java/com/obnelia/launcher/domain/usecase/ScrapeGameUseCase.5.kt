package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.scraping.CoverFormatPreference
import com.obnelia.launcher.data.scraping.provider.CoverImage
import com.obnelia.launcher.data.scraping.provider.GameSearchResult
import com.obnelia.launcher.data.scraping.provider.ScrapedMetadata

class ScrapeGameUseCase {
    sealed class ScrapeResult {
        data class Success(val coverArtUri: String?) : ScrapeResult()
        data class Error(val message: String) : ScrapeResult()
        data class NoResults(val query: String) : ScrapeResult()
        data object Disabled : ScrapeResult()
    }

    // Outcome of a provider call that may be retried or may stop the whole scrape.
    private sealed class RetryableResult<out T> {
        data class Success<T>(val value: T): RetryableResult<T>()
        data class Failure<T>(val error: Throwable): RetryableResult<T>()
        class StopScraping<T>: RetryableResult<T>()
    }

    /**
     * Controls which media types are scraped per game.
     */
    data class MediaTypesToScrape(
        val cover: Boolean = true,
        val screenshots: Boolean = true,
        val fanart: Boolean = true,
        val logos: Boolean = true,
        val videos: Boolean = true,
        val metadata: Boolean = true
    )

    @Suppress("NestedBlockDepth")
    companion object {
        internal fun selectCoverCandidate(
            images: List<CoverImage>,
            targetAspectRatio: Float
        ): CoverImage {
            // Callers must pass at least one image.
            if (images.isEmpty()) {
                throw IllegalArgumentException("Empty image list")

}
            // Once any image carries a user-selected format, aspect ratio is ignored and list
            // order alone decides the pick.
            if (images.any { it.userSelectedFormat }) {
                return images.first()
            }
            // On equal differences the earlier image wins. With target 0.7, a 600x900 image
            // (0.667) beats a 900x600 one (1.5).
            return images.minByOrNull { image ->
                val ratio = image.width.toFloat() / image.height.coerceAtLeast(1)
                kotlin.math.abs(ratio - targetAspectRatio)
            } ?: images.first()
        }

        /**
         * Build an effective provider order given a cover format preference.
         * When [coverFormat] is BOX_2D, or ScreenScraper is not in the list,
         * providers are returned in their original settings order.
         *
         * For any other [coverFormat], ScreenScraper is moved to the front
         * of the list and the remaining providers keep their order.
         */
        internal fun coverProviderOrder(
            providerOrder: List<String>,
            coverFormat: CoverFormatPreference
        ): List<String> {
            // The caller's list is returned as is when no reordering applies.
            if (coverFormat == CoverFormatPreference.BOX_2D || !providerOrder.contains("screenscraper")) {
                return providerOrder
            }
            // This also drops any duplicate "screenscraper" entries. The match is exact and
            // case-sensitive.
            return listOf("screenscraper") + providerOrder.filter { it != "screenscraper" }
        }

        /**
         * Check whether a cover image should be accepted based on its aspect ratio.
         * User-selected format images and estimated-format images always pass.
         * Images whose actual dimensions don't match the allowed tolerance are rejected.
         *
         * @return `true` if the image should be used, `false` to reject.
         */
        internal fun shouldAcceptCover(
            image: CoverImage,
            targetAspectRatio: Float
        ): Boolean {
            if (image.userSelectedFormat || image.isAspectRatioEstimated) return true
            val imageRatio = image.width.toFloat() / image.height.coerceAtLeast(1)
            return isAspectRatioAcceptable(imageRatio, targetAspectRatio)
        }

        /**
         * Check whether a given image aspect ratio falls within acceptable tolerance
         * of the target ratio for a cover format.  Returns false (reject) if the
         * relative deviation exceeds 10%.
         *
         * @param imageRatio Width / height of the candidate image (landscape = 1.0+, portrait < 1.0)
         * @param targetRatio Target format ratio
         * @return true if the deviation is within the allowed tolerance.
         */
        internal fun isAspectRatioAcceptable(imageRatio: Float, targetRatio: Float): Boolean {
            // A zero or negative target disables the check.
            if (targetRatio <= 0.0f) return true // no target, accept anything
            // Deviation is relative to the target. With target 0.7, a ratio of 0.75 deviates about
            // 0.071 and passes, while 0.8 deviates about 0.143 and is rejected.
            val deviation = kotlin.math.abs(imageRatio - targetRatio) / targetRatio
            return deviation <= 0.1f
        }
    }

    private data class FallbackCandidate(
        val image: CoverImage,
        val providerId: String,
        val gameResult: GameSearchResult,
        val metadata: ScrapedMetadata?,
        val ratioDifference: Float
    )
}
