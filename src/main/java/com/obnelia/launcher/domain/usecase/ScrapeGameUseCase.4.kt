package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.scraping.provider.CoverImage
import com.obnelia.launcher.data.scraping.provider.RomSearchContext
import com.obnelia.launcher.data.scraping.provider.ScrapedMetadata
import com.obnelia.launcher.data.scraping.retry.RetryDecision
import com.obnelia.launcher.data.scraping.retry.ScrapeRetryPolicy
import kotlinx.coroutines.delay
import java.util.concurrent.CancellationException

// This file shows part of the ScrapeGameUseCase class. This part covers enriching metadata
// across providers, looking up provider game ids, merging and checking metadata, measuring
// cover dimensions, choosing the best cover image and retrying failed scrape calls.
// Used here, declared in other parts of the class:
//   private val providersMap: Map<String, CoverArtProvider>
//   companion object
//   private abstract class RetryableResult<T>
class ScrapeGameUseCase(
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
    private val retryPolicy: ScrapeRetryPolicy
) {
    private fun getExtendedMediaProviderOrder(providerOrder: List<String>): List<String> {
        // Keeps the order of providerOrder and drops every other provider.
        val extendedMediaProviders = setOf("screenscraper", "steamgriddb")
        return providerOrder.filter { it in extendedMediaProviders }
    }

    private suspend fun enrichMetadata(
        fallbackMetadata: ScrapedMetadata?,
        searchContext: RomSearchContext,
        providerOrder: List<String>,
        providerGameIds: MutableMap<String, String?>,
        metadataByProvider: MutableMap<String, ScrapedMetadata?>
    ): ScrapedMetadata? {
        var merged: ScrapedMetadata? = null
        for (providerId in providerOrder) {
            val provider = providersMap[providerId] ?: continue
            if (!scrapingSettingsRepository.isServiceEnabled(providerId)) continue
            if (!provider.isConfigured() || !provider.supportsMetadata) continue

            // Only non-null results are stored, so a provider whose metadata fetch failed is asked
            // again on a later call, but its game id lookup is not repeated.
            val providerMetadata = metadataByProvider[providerId] ?: run {
                val gameId = getOrFindProviderGameId(
                    providerId,
                    searchContext,
                    providerGameIds
                ) ?: return@run null
                try {
                    provider.getMetadata(gameId)
                } catch (e: Exception) {
                    // Cancellation is rethrown so a cancelled scrape stops instead of being
                    // treated as a provider failure.
                    if (e is CancellationException) throw e
                    null
                }
            }.also { if (it != null) metadataByProvider[providerId] = it }

            if (providerMetadata == null) continue
            // Providers earlier in providerOrder win: a later one only fills fields that are still
            // null.
            merged =
                if (merged == null) providerMetadata
                else mergeMetadata(merged, providerMetadata)

            // Title is not required, so the loop can stop before any provider has supplied one.
            if (isMetadataComplete(merged)) break
        }

        // Fallback is used only when no provider returned metadata; it is never merged into
        // provider results.
        return merged ?: fallbackMetadata
    }

    private suspend fun getOrFindProviderGameId(
        providerId: String,
        searchContext: RomSearchContext,
        providerGameIds: MutableMap<String, String?>
    ): String? {
        // containsKey tells a lookup that found nothing (stored as null) from one never made, so
        // findGame runs at most once per provider for a given map.
        if (providerGameIds.containsKey(providerId)) {
            return providerGameIds[providerId]
        }
        val provider = providersMap[providerId] ?: run {
            providerGameIds[providerId] = null
            return null
        }
        // Disabled or unconfigured providers are also recorded as null, so they are skipped for
        // the rest of this map's use.
        if (!scrapingSettingsRepository.isServiceEnabled(providerId) || !provider.isConfigured()) {
            providerGameIds[providerId] = null
            return null
        }
        val found = try {
            provider.findGame(searchContext)?.id
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            null
        }
        providerGameIds[providerId] = found
        return found
    }

    private fun isMetadataComplete(meta: ScrapedMetadata?): Boolean {
        if (meta == null) return false
        return !meta.genre.isNullOrBlank() &&
                !meta.releaseDate.isNullOrBlank() &&
                !meta.publisher.isNullOrBlank() &&
                !meta.developer.isNullOrBlank() &&
                !meta.description.isNullOrBlank()
    }

    private fun mergeMetadata(primary: ScrapedMetadata?, secondary: ScrapedMetadata?): ScrapedMetadata {
        if (primary == null && secondary == null) return ScrapedMetadata()
        if (primary == null) return secondary!!
        if (secondary == null) return primary

        return ScrapedMetadata(
            title = primary.title ?: secondary.title,
            genre = primary.genre ?: secondary.genre,
            releaseDate = primary.releaseDate ?: secondary.releaseDate,
            publisher = primary.publisher ?: secondary.publisher,
            developer = primary.developer ?: secondary.developer,
            description = primary.description ?: secondary.description
        )
    }

    private fun CoverImage.realDimensionsOrNull(): Pair<Int, Int>? {
        // Estimated sizes are not real pixel sizes, so they yield null rather than being treated
        // as measured.
        if (!isAspectRatioEstimated && width > 0 && height > 0) {
            return width to height
        }
        return null
    }

    private fun selectBestProviderImage(images: List<CoverImage>, targetAspectRatio: Float): CoverImage? {
        return selectCoverCandidate(images, targetAspectRatio)
    }

    private suspend fun <T> withRetry(operation: suspend () -> T): RetryableResult<T> {
        // The policy sees attempt 1 for the first failure; the loop ends only on success, NoRetry,
        // StopScraping or cancellation.
        var attempt = 1
        while (true) {
            try {
                return RetryableResult.Success(operation())
            } catch (e: Exception) {
                if (e is CancellationException) {
                    throw e
                }
                when (val decision = retryPolicy.evaluate(e, attempt)) {
                    is RetryDecision.RetryAfter -> {
                        delay(decision.delayMs)
                    }
                    is RetryDecision.NoRetry -> {
                        return RetryableResult.Failure(e)
                    }
                    is RetryDecision.StopScraping -> {
                        return RetryableResult.StopScraping()
                    }
                }
                attempt++
            }
        }
    }
}
