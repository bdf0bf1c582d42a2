package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.repositories.ScrapingRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.scraping.provider.CoverImage
import com.obnelia.launcher.data.scraping.provider.RomSearchContext
import com.obnelia.launcher.data.scraping.provider.ScrapedMetadata
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

class ScrapeGameUseCase(
    private val scrapingRepository: ScrapingRepository,
    private val scrapingSettingsRepository: ScrapingSettingsRepository
) {

    /**
     * Scrape a game with automatic provider fallback based on priority order.
     * Tries each provider in priority order until one succeeds.
     *
     * @param romFilename ROM filename
     * @param platformInternalName Platform slug for provider mapping
     * @param romFileSize Optional ROM file size for identification
     * @param romCrc32 Optional ROM CRC32 checksum for identification
     * @param aspectRatio Preferred aspect ratio for cover selection
     * @return Outcome of the scrape, with the saved cover path on success
     */
    suspend fun scrapeWithProviders(
        romId: String,
        platformId: String,
        platformInternalName: String,
        romFilename: String,
        displayName: String? = null,
        customName: String? = null,
        romFileSize: Long? = null,
        romCrc32: String? = null,
        aspectRatio: Float,
        forceMetadata: Boolean = false,
        mediaTypesToScrape: MediaTypesToScrape? = null,
        screenScraperSystemId: Int? = null
    ): ScrapeResult {
        val scrapeCover = scrapingSettingsRepository.isScrapeCoverEnabled()
        val scrapeScreenshots = scrapingSettingsRepository.isScrapeScreenshotsEnabled()
        val scrapeFanart = scrapingSettingsRepository.isScrapeFanartEnabled()
        val scrapeLogos = scrapingSettingsRepository.isScrapeLogosEnabled()
        val scrapeVideos = scrapingSettingsRepository.isScrapeVideosEnabled()
        // forceMetadata overrides the setting but is still subject to mediaTypesToScrape.
        val scrapeMetadata = forceMetadata || scrapingSettingsRepository.isScrapeMetadataEnabled()

        // A null mediaTypesToScrape lets every type the settings enable through.
        val coverWanted = scrapeCover && (mediaTypesToScrape?.cover ?: true)
        val screenshotsWanted = scrapeScreenshots && (mediaTypesToScrape?.screenshots ?: true)
        val fanartWanted = scrapeFanart && (mediaTypesToScrape?.fanart ?: true)
        val logosWanted = scrapeLogos && (mediaTypesToScrape?.logos ?: true)
        val videosWanted = scrapeVideos && (mediaTypesToScrape?.videos ?: true)
        val metadataWanted = scrapeMetadata && (mediaTypesToScrape?.metadata ?: true)
        val mediaWanted = screenshotsWanted || fanartWanted || logosWanted || videosWanted

        // Nothing is searched when every output is turned off.
        if (!coverWanted && !mediaWanted && !metadataWanted) return ScrapeResult.Disabled

        val searchContext = RomSearchContext(
            filename = romFilename,
            displayFilename = displayName,
            customName = customName,
            platformSlug = platformInternalName,
            fileSize = romFileSize,
            crc32 = romCrc32,
            aspectRatio = aspectRatio,
            romScreenScraperId = screenScraperSystemId
        )

        val providerPriority = scrapingSettingsRepository.getProviderOrder()
        // Providers are re-ranked by cover format preference only when a cover is wanted. The raw
        // setting order is still used for metadata enrichment and extended media.
        val prioritizedProviders = if (coverWanted) {
            coverProviderOrder(providerPriority, scrapingSettingsRepository.getCoverFormatPreference())
        } else {
            providerPriority
        }

        var bestCandidate: FallbackCandidate? = null
        var anyProviderFailed = false
        var extendedMediaDownloaded = false
        var screenScraperGameId: String? = null
        val providerGameIds = linkedMapOf<String, String?>()
        val providerMetadata = linkedMapOf<String, ScrapedMetadata?>()
        for (providerId in prioritizedProviders) {
            // Cancellation is checked before each provider, so a cancelled scrape stops between
            // network calls.
            currentCoroutineContext().ensureActive()
            val provider = getProvidersMap()[providerId] ?: continue
            if (!scrapingSettingsRepository.isServiceEnabled(providerId)) continue
            if (!provider.isConfigured()) continue
            // A metadata-only scrape skips providers that cannot supply metadata.
            if (metadataWanted && !mediaWanted && !coverWanted && !provider.supportsMetadata) continue

            val gameResult = when (val searchResult = withRetry { provider.searchGame(searchContext) }) {
                is RetryableResult.Success -> searchResult.value
                is RetryableResult.StopScraping -> return ScrapeResult.Error("Authentication error - stopping scrape")
                is RetryableResult.Failure -> {
                    anyProviderFailed = true
                    continue
                }
            }
            // The id is stored before the null check, so a provider that searched and found
            // nothing still gets an entry mapped to null.
            providerGameIds[providerId] = gameResult?.id
            if (gameResult == null) continue

            if (providerId == "screenscraper") {
                screenScraperGameId = gameResult.id
            }

            var providerMetadataResult: ScrapedMetadata? = null
            var coverPath: String? = null
            var dims: Pair<Int, Int>? = null
            if (coverWanted) {
                // Metadata is fetched inside the retry block, so each retry repeats the metadata
                // call and overwrites this provider's map entry.
                val imagesResult = withRetry {
                    if (metadataWanted && provider.supportsMetadata) {
                        providerMetadataResult = provider.getMetadata(gameResult.id)
                        providerMetadataResult?.let { providerMetadata[providerId] = it }
                    }
                    provider.getImages(gameResult, aspectRatio)
                }
                val images: List<CoverImage>? = when (imagesResult) {
                    is RetryableResult.Success -> imagesResult.value
                    is RetryableResult.StopScraping -> return ScrapeResult.Error("Authentication error - stopping scrape")
                    is RetryableResult.Failure -> {
                        anyProviderFailed = true
                        // ScreenScraper may still deliver extended media even when its images fail
                        if (!mediaWanted || providerId != "screenscraper") continue
                        null
                    }
                }
                if (images.isNullOrEmpty()) {
                    // An empty or null image list sends every other provider on to the next one.
                    // ScreenScraper stays when extended media is wanted.
                    if (!mediaWanted || providerId != "screenscraper") continue
                } else {
                    val bestImage = selectBestProviderImage(images, aspectRatio)
                    // This is the relative gap between the image's ratio and the target. For
                    // example, 600x800 gives 0.75, and against a target of 0.667 that is 0.083 /
                    // 0.667 ≈ 0.125. Height is floored at 1 and the target at 0.01 so neither
                    // division can be by zero.
                    val ratioDifference = abs(bestImage.width.toFloat() / bestImage.height.coerceAtLeast(1) - aspectRatio) /
                        aspectRatio.coerceAtLeast(0.01f)
                    if (!shouldAcceptCover(bestImage, aspectRatio)) {
                        // Remember the closest match so far in case no provider offers an acceptable cover
                        val current = bestCandidate
                        // A strict less-than keeps the earlier provider on a tie, so priority
                        // order still wins among equally close covers.
                        if (current == null || ratioDifference < current.ratioDifference) {
                            bestCandidate = FallbackCandidate(
                                image = bestImage,
                                providerId = providerId,
                                gameResult = gameResult,
                                metadata = providerMetadataResult,
                                ratioDifference = ratioDifference
                            )
                        }
                        continue
                    }
                    val download = scrapingRepository.downloadCoverArt(bestImage.url, platformId, romId)
                    // A failed download leaves coverPath null. The loop then moves on to the next
                    // provider unless this is the last one.
                    if (download.isSuccess) {
                        coverPath = download.getOrNull()
                        dims = realDimensionsOrNull(bestImage)
                    }
                }
            } else if (metadataWanted) {
                val metadata = if (provider.supportsMetadata) {
                    try {
                        provider.getMetadata(gameResult.id) ?: ScrapedMetadata(gameResult.name)
                    } catch (e: Exception) {
                        // Cancellation is rethrown so this catch does not swallow coroutine
                        // cancellation. Any other error falls back to name-only metadata.
                        if (e is CancellationException) throw e
                        ScrapedMetadata(gameResult.name)
                    }
                } else {
                    ScrapedMetadata(gameResult.name)
                }
                providerMetadataResult = metadata
                if (provider.supportsMetadata) {
                    providerMetadata[providerId] = metadata
                }
            }

            val scrapedAt = System.currentTimeMillis()
            // When the cover branch ran for a provider without metadata support,
            // providerMetadataResult is null, so no metadata is written.
            val enrichedMetadata = if (metadataWanted && providerMetadataResult != null) {
                enrichMetadata(
                    providerMetadataResult ?: ScrapedMetadata(gameResult.name),
                    searchContext,
                    providerPriority,
                    providerGameIds,
                    providerMetadata
                )
            } else {
                null
            }

            if (coverPath != null) {
                scrapingRepository.updateRomCoverArt(
                    romId,
                    platformId,
                    coverPath,
                    provider.providerName,
                    scrapedAt,
                    if (metadataWanted) enrichedMetadata?.title ?: gameResult.name else null,
                    if (metadataWanted) enrichedMetadata?.genre else null,
                    if (metadataWanted) enrichedMetadata?.releaseDate else null,
                    if (metadataWanted) enrichedMetadata?.publisher else null,
                    if (metadataWanted) enrichedMetadata?.developer else null,
                    if (metadataWanted) enrichedMetadata?.description else null,
                    coverWidth = dims?.first,
                    coverHeight = dims?.second
                )
            } else if (metadataWanted && enrichedMetadata != null) {
                scrapingRepository.updateRomMetadataOnly(
                    romId,
                    platformId,
                    scrapedAt,
                    enrichedMetadata.title ?: gameResult.name,
                    enrichedMetadata.genre,
                    enrichedMetadata.releaseDate,
                    enrichedMetadata.publisher,
                    enrichedMetadata.developer,
                    enrichedMetadata.description
                )
            }

            // Extended media is fetched at most once per scrape, across the whole priority order
            // rather than only from this provider.
            if (mediaWanted && !extendedMediaDownloaded) {
                downloadExtendedMediaWithPriority(
                    providerPriority,
                    screenScraperGameId,
                    platformId,
                    romId,
                    searchContext,
                    providerGameIds,
                    screenshotsWanted,
                    fanartWanted,
                    logosWanted,
                    videosWanted
                )
                extendedMediaDownloaded = true
            }

            // The loop ends after the first provider that gets this far when no cover is wanted,
            // or once a cover is saved. It also ends at the last entry of the list, even without a
            // cover. Providers whose best cover is rejected skip this check through the earlier
            // continue, so the fallback below can still run.
            if (!coverWanted || coverPath != null || providerId == prioritizedProviders.lastOrNull()) {
                return ScrapeResult.Success(coverPath)
            }
        }

        val chosen = bestCandidate
        // This branch is reached only when no provider gave an acceptable cover. It downloads the
        // closest-ratio image remembered during the loop.
        if (chosen != null && coverWanted) {
            val download = scrapingRepository.downloadCoverArt(chosen.image.url, platformId, romId)
            if (download.isSuccess) {
                val coverPath = download.getOrNull()
                val scrapedAt = System.currentTimeMillis()
                if (coverPath != null) {
                    val metadata = if (metadataWanted) {
                        enrichMetadata(
                            chosen.metadata ?: ScrapedMetadata(chosen.gameResult.name),
                            searchContext,
                            providerPriority,
                            providerGameIds,
                            providerMetadata
                        )
                    } else {
                        null
                    }
                    // The provider name may be null here if the map no longer holds this id.
                    val priorityProvider = getProvidersMap()[chosen.providerId]
                    scrapingRepository.updateRomCoverArt(
                        romId,
                        platformId,
                        coverPath,
                        priorityProvider?.providerName,
                        scrapedAt,
                        if (metadataWanted) metadata?.title ?: chosen.gameResult.name else null,
                        if (metadataWanted) metadata?.genre else null,
                        if (metadataWanted) metadata?.releaseDate else null,
                        if (metadataWanted) metadata?.publisher else null,
                        if (metadataWanted) metadata?.developer else null,
                        if (metadataWanted) metadata?.description else null,
                        coverWidth = realDimensionsOrNull(chosen.image)?.first,
                        coverHeight = realDimensionsOrNull(chosen.image)?.second
                    )
                }

                // Extended media may already have been fetched during the loop, so it is
                // downloaded here only if it was not.
                if (mediaWanted && !extendedMediaDownloaded) {
                    downloadExtendedMediaWithPriority(
                        providerPriority,
                        screenScraperGameId,
                        platformId,
                        romId,
                        searchContext,
                        providerGameIds,
                        screenshotsWanted,
                        fanartWanted,
                        logosWanted,
                        videosWanted
                    )
                }

                return ScrapeResult.Success(coverPath)
            }
        }

        // Error is returned only if some provider call failed, which suggests a retry may help.
        // Otherwise every provider ran and none matched.
        return if (anyProviderFailed) {
            ScrapeResult.Error("Scraping failed to reach a provider - try again")
        } else {
            ScrapeResult.NoResults(displayName)
        }
    }

}
