/*
 * Scrapes one game by walking the user's provider order: each enabled, configured provider is
 * searched (with retry), and a cover is downloaded when its aspect ratio fits, with metadata saved
 * alongside and extended media fetched once. The loop shares two caches with the helper methods:
 * providerGameIds holds search results per provider, including null for "searched, not found", and
 * providerMetadata holds fetched metadata. Enrichment and extended-media lookups reuse both caches
 * instead of searching again. If no provider offers an acceptable cover, the closest rejected one
 * is downloaded after the loop. Authentication-type failures reported by the retry policy end the
 * whole scrape at once.
 */
package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.repositories.ScrapingRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.scraping.CoverFormatPreference
import com.obnelia.launcher.data.scraping.provider.CoverArtProvider
import com.obnelia.launcher.data.scraping.provider.CoverImage
import com.obnelia.launcher.data.scraping.provider.FanartMedia
import com.obnelia.launcher.data.scraping.provider.GameSearchResult
import com.obnelia.launcher.data.scraping.provider.IgdbProvider
import com.obnelia.launcher.data.scraping.provider.LogoMedia
import com.obnelia.launcher.data.scraping.provider.RomSearchContext
import com.obnelia.launcher.data.scraping.provider.ScrapedMetadata
import com.obnelia.launcher.data.scraping.provider.ScreenScraperProvider
import com.obnelia.launcher.data.scraping.provider.ScreenshotMedia
import com.obnelia.launcher.data.scraping.provider.SteamGridDbProvider
import com.obnelia.launcher.data.scraping.provider.TheGamesDbProvider
import com.obnelia.launcher.data.scraping.provider.VideoMedia
import com.obnelia.launcher.data.scraping.retry.RetryDecision
import com.obnelia.launcher.data.scraping.retry.ScrapeRetryPolicy
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

/**
 * Must equal the "steamgriddb" key in providersMap and in the extended-media provider set, or the
 * matching when branch in downloadExtendedMediaWithPriority never runs.
 */
const val PROVIDER_STEAMGRIDDB = "steamgriddb"

/**
 * Scrape artwork for a game from metadata providers.
 * 
 * Handles extended media download (screenshots, fanart, logos, videos)
 * following the provider priority order.
 * 
 * Dependencies arrive through constructor injection, and the four providers are reached by string
 * id through providersMap.
 * 
 * @property steamGridDbProvider Artwork provider (SteamGridDB)
 * @property screenScraperProvider Media provider (ScreenScraper)
 * @property scrapingSettingsRepository Repository for checking enabled services
 */
class ScrapeGameUseCase @Inject constructor(
    internal val scrapingRepository: ScrapingRepository,
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
    private val steamGridDbProvider: SteamGridDbProvider,
    private val screenScraperProvider: ScreenScraperProvider,
    private val theGamesDbProvider: TheGamesDbProvider,
    private val igdbProvider: IgdbProvider,
    private val retryPolicy: ScrapeRetryPolicy,
) {

    // Cover art providers keyed by their provider id
    private val providersMap: Map<String, CoverArtProvider> by lazy {
        // Every loop over provider ids looks ids up here, so an id in the settings order that is
        // missing from this map is skipped silently, and getOrFindProviderGameId records it as not
        // found.
        mapOf(
            "steamgriddb" to steamGridDbProvider,
            "screenscraper" to screenScraperProvider,
            "thegamesdb" to theGamesDbProvider,
            "igdb" to igdbProvider
        )
    }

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
        // All settings are read once per call, so a setting changed during a long scrape has no
        // effect until the next call.
        val scrapeCover = scrapingSettingsRepository.isScrapeCoverEnabled()
        val scrapeScreenshots = scrapingSettingsRepository.isScrapeScreenshotsEnabled()
        val scrapeFanart = scrapingSettingsRepository.isScrapeFanartEnabled()
        val scrapeLogos = scrapingSettingsRepository.isScrapeLogosEnabled()
        val scrapeVideos = scrapingSettingsRepository.isScrapeVideosEnabled()
        // forceMetadata overrides only the global setting; a per-call mediaTypesToScrape.metadata
        // = false still turns metadata off at the next step.
        val scrapeMetadata = forceMetadata || scrapingSettingsRepository.isScrapeMetadataEnabled()

        // The per-call flags can only narrow the global settings, and a null mediaTypesToScrape
        // allows every type. Example: cover enabled in settings but mediaTypesToScrape.cover =
        // false gives coverWanted = false.
        val coverWanted = scrapeCover && (mediaTypesToScrape?.cover ?: true)
        val screenshotsWanted = scrapeScreenshots && (mediaTypesToScrape?.screenshots ?: true)
        val fanartWanted = scrapeFanart && (mediaTypesToScrape?.fanart ?: true)
        val logosWanted = scrapeLogos && (mediaTypesToScrape?.logos ?: true)
        val videosWanted = scrapeVideos && (mediaTypesToScrape?.videos ?: true)
        val metadataWanted = scrapeMetadata && (mediaTypesToScrape?.metadata ?: true)
        val mediaWanted = screenshotsWanted || fanartWanted || logosWanted || videosWanted

        // Returns before any provider is consulted, so nothing is searched or written.
        if (!coverWanted && !mediaWanted && !metadataWanted) return ScrapeResult.Disabled

        // Falls back to the filename when no display name is given; the NoResults result at the
        // end still reports the caller's original displayName, which may be null.
        val searchContext = RomSearchContext(
            romFilename = romFilename,
            displayName = displayName ?: romFilename,
            customName = customName,
            platformInternalName = platformInternalName,
            romFileSize = romFileSize,
            romCrc32 = romCrc32,
            targetAspectRatio = aspectRatio,
            screenScraperSystemId = screenScraperSystemId
        )

        // The raw order is kept for enrichment and extended media; only the cover pass uses the
        // reordered list.
        val providerPriority = scrapingSettingsRepository.getProviderOrder()
        val prioritizedProviders = if (coverWanted) {
            coverProviderOrder(providerPriority, scrapingSettingsRepository.getCoverFormatPreference())
        } else {
            providerPriority
        }

        // bestCandidate holds the closest-ratio cover rejected so far, used after the loop if no
        // provider yields an acceptable cover.
        var bestCandidate: FallbackCandidate? = null
        var anyProviderFailed = false
        var extendedMediaDownloaded = false
        var screenScraperGameId: String? = null
        // Insertion-ordered caches shared with enrichMetadata and
        // downloadExtendedMediaWithPriority; a key present with a null value means that provider
        // was already searched without a match.
        val providerGameIds = linkedMapOf<String, String?>()
        val providerMetadata = linkedMapOf<String, ScrapedMetadata?>()
        for (providerId in prioritizedProviders) {
            // Checks for cancellation between providers, because one provider can take several
            // retried network calls.
            currentCoroutineContext().ensureActive()
            val provider = providersMap[providerId] ?: continue
            if (!scrapingSettingsRepository.isServiceEnabled(providerId)) continue
            if (!provider.isConfigured()) continue
            // A metadata-only scrape skips providers that cannot supply metadata, so they can
            // neither end the loop nor write a bare title.
            if (metadataWanted && !mediaWanted && !coverWanted && !provider.supportsMetadata) continue

            // StopScraping aborts the whole scrape immediately. A plain Failure only marks the run
            // as failed and moves on to the next provider.
            val gameResult = when (val searchResult = withRetry { provider.findGame(searchContext) }) {
                is RetryableResult.Success -> searchResult.value
                is RetryableResult.StopScraping -> return ScrapeResult.Error("Authentication error - stopping scrape")
                is RetryableResult.Failure -> {
                    anyProviderFailed = true
                    continue
                }
            }
            // Recorded before the null check so a provider that found nothing is not searched
            // again by the enrichment or extended-media lookups.
            providerGameIds[providerId] = gameResult?.id
            if (gameResult == null) continue

            // Kept so extended media can reuse the ScreenScraper match without another search.
            if (providerId == "screenscraper") {
                screenScraperGameId = gameResult.id
            }

            var providerMetadataResult: ScrapedMetadata? = null
            var coverPath: String? = null
            var dims: Pair<Int, Int>? = null
            if (coverWanted) {
                // Metadata is fetched inside the same retried block, so a retry repeats the
                // metadata call, and a metadata exception counts as a failure of the image step.
                val imagesResult = withRetry {
                    if (metadataWanted && provider.supportsMetadata) {
                        providerMetadataResult = provider.getMetadata(gameResult.id)
                        providerMetadataResult?.let { providerMetadata[providerId] = it }
                    }
                    provider.getImages(gameResult.id, aspectRatio)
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
                    if (!mediaWanted || providerId != "screenscraper") continue
                } else {
                    // Relative ratio gap, used to rank rejected covers. Example: a 600x900 image
                    // (0.667) against a 0.75 target gives |0.667 - 0.75| / 0.75 ≈ 0.11.
                    val bestImage = selectBestProviderImage(images, aspectRatio)
                    val ratioDifference = abs(bestImage.width.toFloat() / bestImage.height.coerceAtLeast(1) - aspectRatio) /
                        aspectRatio.coerceAtLeast(0.01f)
                    // That 0.11 gap exceeds the 10% tolerance, so unless the ratio is estimated or
                    // user-selected the image is only remembered. The continue also skips this
                    // provider's metadata save and extended media.
                    if (!shouldAcceptCover(bestImage, aspectRatio)) {
                        // Remember the closest match so far in case no provider offers an acceptable cover
                        val current = bestCandidate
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
                    // A failed download leaves coverPath null, so the check at the end of the loop
                    // moves on to the next provider unless this is the last one.
                    val download = scrapingRepository.downloadCoverArt(bestImage.url, platformId, romId)
                    if (download.isSuccess) {
                        coverPath = download.getOrNull()
                        dims = bestImage.realDimensionsOrNull()
                    }
                }
            } else if (metadataWanted) {
                // The metadata-only path fetches without retry; a null result or any
                // non-cancellation error falls back to metadata holding only the found name.
                val metadata = if (provider.supportsMetadata) {
                    try {
                        provider.getMetadata(gameResult.id) ?: ScrapedMetadata(gameResult.name)
                    } catch (e: Exception) {
                        if (e is CancellationException) throw e
                        ScrapedMetadata(gameResult.name)
                    }
                } else {
                    ScrapedMetadata(gameResult.name)
                }
                providerMetadataResult = metadata
                // Only providers that support metadata enter the cache, so the name-only fallback
                // never counts as that provider's metadata during enrichment.
                if (provider.supportsMetadata) {
                    providerMetadata[providerId] = metadata
                }
            }

            val scrapedAt = System.currentTimeMillis()
            // With a cover wanted but a provider without metadata support, providerMetadataResult
            // stays null. The save below then writes the found name as the title and null for
            // every other field.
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

            // When metadata is not wanted, each metadata argument is null.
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
                // Reached when no cover was saved but metadata was produced. A later provider in
                // the same loop may overwrite these fields again.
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

            // Runs for the first provider that found the game and got past the cover step, then
            // never again for this call.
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

            // The loop ends on success, on a metadata-only or media-only scrape, or at the last id
            // in the cover order. Example: order [screenscraper, steamgriddb] with a failed
            // ScreenScraper download tries SteamGridDB next. If the last id was skipped earlier by
            // a continue, control falls through to the fallback below instead.
            if (!coverWanted || coverPath != null || providerId == prioritizedProviders.lastOrNull()) {
                return ScrapeResult.Success(coverPath)
            }
        }

        // Runs only if no provider returned. The closest rejected cover is downloaded even though
        // its ratio is outside tolerance.
        val chosen = bestCandidate
        if (chosen != null && coverWanted) {
            val download = scrapingRepository.downloadCoverArt(chosen.image.url, platformId, romId)
            if (download.isSuccess) {
                val coverPath = download.getOrNull()
                val scrapedAt = System.currentTimeMillis()
                // A successful download with a null path skips the save, but extended media still
                // runs and Success(null) is returned.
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
                    // Looked up again because only the id is stored; the chosen id always came
                    // from this map in the loop.
                    val priorityProvider = providersMap[chosen.providerId]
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
                        coverWidth = chosen.image.realDimensionsOrNull()?.first,
                        coverHeight = chosen.image.realDimensionsOrNull()?.second
                    )
                }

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

        // Error when at least one provider failed after retries, so the caller can try again.
        // Otherwise every reachable provider simply had no usable match.
        return if (anyProviderFailed) {
            ScrapeResult.Error("Scraping failed to reach a provider - try again")
        } else {
            ScrapeResult.NoResults(displayName)
        }
    }

    /**
     * Downloads extended media (screenshots, fanart, logos, videos)
     * respecting the extended media provider priority order.
     * 
     * IMPORTANT: Uses cached game IDs from providerGameIds map to avoid re-searching.
     * If a game ID is already known, it will be reused.
     */
    private suspend fun downloadExtendedMediaWithPriority(
        providerOrder: List<String>,
        screenScraperGameId: String?,
        platformId: String,
        romId: String,
        searchContext: RomSearchContext,
        providerGameIds: MutableMap<String, String?>,
        screenshotsEnabled: Boolean,
        fanartEnabled: Boolean,
        logosEnabled: Boolean,
        videosEnabled: Boolean
    ) {
        // Early exit: check if any extended media is enabled
        if (!screenshotsEnabled && !fanartEnabled && !logosEnabled && !videosEnabled) {
            // Skips every lookup and search when no media type is enabled.
            return
        }
        
        // If screenScraperGameId is provided, store it in the map
        if (screenScraperGameId != null) {
            // Seeds the cache so the lookups below reuse this id instead of searching
            // ScreenScraper again.
            providerGameIds["screenscraper"] = screenScraperGameId
        }

        // Fanart and logos come only from these providers, taken in the user's order.
        val effectiveProviderOrder = getExtendedMediaProviderOrder(providerOrder)
        
        // Collected media URLs (screenshots, fanart, logos, videos)
        var collectedScreenshots: List<ScreenshotMedia> = emptyList()
        var allFanart = mutableListOf<FanartMedia>()
        var collectedLogos: List<LogoMedia> = emptyList()
        var collectedVideos: List<VideoMedia> = emptyList()

        // Fetch screenshots first when available on ScreenScraper.
        if (screenshotsEnabled) {
            // Screenshots come only from ScreenScraper. Without a known id this may run a search,
            // and its result, even null, is cached for the steps below.
            val gameId = if (screenScraperGameId != null) {
                screenScraperGameId
            } else {
                getOrFindProviderGameId("screenscraper", searchContext, providerGameIds)
            }

            if (gameId != null) {
                try {
                    collectedScreenshots = screenScraperProvider.getScreenshots(gameId)
                } catch (e: Exception) {
                    // Each media type's error is swallowed so one failing call does not stop the
                    // others; cancellation is rethrown so the coroutine still stops.
                    if (e is kotlin.coroutines.cancellation.CancellationException) throw e
                    // Ignore screenshot error
                }
            }
        }
        
        // Fetch videos once from ScreenScraper
        if (videosEnabled) {
            // Prefers the id passed in, then the cache, and searches only if neither exists.
            val gameId = screenScraperGameId ?: providerGameIds["screenscraper"] ?: getOrFindProviderGameId("screenscraper", searchContext, providerGameIds)
            if (gameId != null) {
                try {
                    collectedVideos = screenScraperProvider.getVideos(gameId)
                } catch (e: Exception) {
                    if (e is kotlin.coroutines.cancellation.CancellationException) throw e
                    // Ignore video error
                }
            }
        }

        // Shared by the ScreenScraper branch below so at most one search is made for it in this
        // loop.
        var remainingSearchGameId: String? = screenScraperGameId ?: providerGameIds["screenscraper"]
        
        // Get fanart and logos respecting provider priority order
        for (providerId in effectiveProviderOrder) {
            if (!scrapingSettingsRepository.isServiceEnabled(providerId)) {
                continue
            }
            
            // Recomputed for each provider, so once one provider returns a non-empty logo list,
            // later providers skip logos. An empty list lets the next provider try.
            val needsMoreLogos = logosEnabled && collectedLogos.isEmpty()
            
            when (providerId) {
                "screenscraper" -> {
                    if (!screenScraperProvider.isConfigured()) continue
                    remainingSearchGameId = remainingSearchGameId ?: getOrFindProviderGameId("screenscraper", searchContext, providerGameIds)
                    val gameId = remainingSearchGameId ?: continue
                    
                    // Fetch fanart (1 fanart)
                    if (fanartEnabled) {
                        try {
                            // Fanart accumulates across providers: at most one from ScreenScraper
                            // and two from SteamGridDB, so up to three in total.
                            val fanart = screenScraperProvider.getFanart(gameId).take(1)
                            allFanart.addAll(fanart)
                        } catch (e: Exception) {
                            if (e is kotlin.coroutines.cancellation.CancellationException) throw e
                        }
                    }
                    
                    // Fetch logos
                    if (needsMoreLogos) {
                        try {
                            collectedLogos = screenScraperProvider.getLogos(gameId)
                        } catch (e: Exception) {
                            if (e is kotlin.coroutines.cancellation.CancellationException) throw e
                            // Ignore logo error
                        }
                    }
                }
                PROVIDER_STEAMGRIDDB -> {
                    if (!steamGridDbProvider.isConfigured()) continue
                    
                    // Uses the cached SteamGridDB id from the cover pass when present, otherwise
                    // searches once and caches the result.
                    val gameId = getOrFindProviderGameId("steamgriddb", searchContext, providerGameIds) ?: continue
                    
                    // Fetch fanart (2 fanart)
                    if (fanartEnabled) {
                        try {
                            val fanart = steamGridDbProvider.getFanart(gameId).take(2)
                            allFanart.addAll(fanart)
                        } catch (e: Exception) {
                            if (e is kotlin.coroutines.cancellation.CancellationException) throw e
                        }
                    }
                    
                    // Fetch logos
                    if (needsMoreLogos) {
                        try {
                            // Keeps only the first SteamGridDB logo, while ScreenScraper's full
                            // list is kept.
                            collectedLogos = steamGridDbProvider.getLogos(gameId).take(1)
                        } catch (e: Exception) {
                            if (e is kotlin.coroutines.cancellation.CancellationException) throw e
                            // Ignore logo error
                        }
                    }
                }
            }
        }
        
        // Download the collected media
        coroutineScope {
            // coroutineScope suspends until every coroutine started in this scope has finished, so
            // this method does not return while saving work started here is still running.
            saveExtendedMedia(
                collectedScreenshots,
                allFanart.toList(),
                collectedLogos,
                collectedVideos,
                this@ScrapeGameUseCase,
                platformId,
                romId
            )
        }
    }

    /**
     * Keeps the user's order and drops other ids. Example: [igdb, steamgriddb, screenscraper]
     * becomes [steamgriddb, screenscraper].
     */
    private fun getExtendedMediaProviderOrder(providerOrder: List<String>): List<String> {
        val extendedMediaProviders = setOf("screenscraper", "steamgriddb")
        return providerOrder.filter { it in extendedMediaProviders }
    }

    /**
     * Merges metadata field by field in the raw settings order, so earlier providers win each
     * field. It stops once all five descriptive fields are filled, and returns fallbackMetadata
     * only when no provider yields anything.
     */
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

            // Missing metadata is fetched here, which may search that provider first. Null results
            // are not cached, so a later call in the same scrape fetches again, though the cached
            // game id spares the search.
            val providerMetadata = metadataByProvider[providerId] ?: run {
                val gameId = getOrFindProviderGameId(
                    providerId,
                    searchContext,
                    providerGameIds
                ) ?: return@run null
                try {
                    provider.getMetadata(gameId)
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    null
                }
            }.also { if (it != null) metadataByProvider[providerId] = it }

            if (providerMetadata == null) continue
            merged =
                if (merged == null) providerMetadata
                else mergeMetadata(merged, providerMetadata)

            if (isMetadataComplete(merged)) break
        }

        return merged ?: fallbackMetadata
    }

    /**
     * containsKey tells "searched, not found" (a stored null) apart from "never searched".
     * Unknown, disabled or unconfigured providers and failed searches are all cached as null, and
     * a failed search is not retried.
     */
    private suspend fun getOrFindProviderGameId(
        providerId: String,
        searchContext: RomSearchContext,
        providerGameIds: MutableMap<String, String?>
    ): String? {
        if (providerGameIds.containsKey(providerId)) {
            return providerGameIds[providerId]
        }
        val provider = providersMap[providerId] ?: run {
            providerGameIds[providerId] = null
            return null
        }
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

    /**
     * The title is not checked, so metadata missing only a title still counts as complete and
     * stops enrichment.
     */
    private fun isMetadataComplete(meta: ScrapedMetadata?): Boolean {
        if (meta == null) return false
        return !meta.genre.isNullOrBlank() &&
                !meta.releaseDate.isNullOrBlank() &&
                !meta.publisher.isNullOrBlank() &&
                !meta.developer.isNullOrBlank() &&
                !meta.description.isNullOrBlank()
    }

    /**
     * Only null falls through to the secondary value, not blank. Example: a primary genre of ""
     * with a secondary "RPG" keeps "".
     */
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

    /**
     * Estimated or non-positive sizes give null, so the stored cover width and height are left
     * empty rather than saved wrong.
     */
    private fun CoverImage.realDimensionsOrNull(): Pair<Int, Int>? {
        if (!isAspectRatioEstimated && width > 0 && height > 0) {
            return width to height
        }
        return null
    }

    private fun selectBestProviderImage(images: List<CoverImage>, targetAspectRatio: Float): CoverImage {
        return selectCoverCandidate(images, targetAspectRatio)
    }

    /**
     * The policy sees the attempt number, starting at 1 and rising after each delay; the loop
     * exits only through a return or a thrown exception. Throwables that are not Exceptions are
     * not caught.
     */
    private suspend fun <T> withRetry(operation: suspend () -> T): RetryableResult<T> {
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

    sealed class ScrapeResult {
        /**
         * coverArtUri is null when no cover was wanted or none could be saved.
         */
        data class Success(val coverArtUri: String?) : ScrapeResult()
        data class Error(val message: String) : ScrapeResult()
        data class NoResults(val query: String?) : ScrapeResult()
        data object Disabled : ScrapeResult()
    }

    // Outcome of a provider call that may be retried or may stop the whole scrape.
    private sealed class RetryableResult<out T> {
        /**
         * StopScraping carries no data because callers only turn it into an authentication error
         * result.
         */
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
        /**
         * Callers filter out empty lists before calling. If any image carries userSelectedFormat,
         * the list's first element is returned, whichever image carries the flag.
         */
        internal fun selectCoverCandidate(
            images: List<CoverImage>,
            targetAspectRatio: Float
        ): CoverImage {
            if (images.isEmpty()) {
                throw IllegalArgumentException("Empty image list")

}
            if (images.any { it.userSelectedFormat }) {
                return images.first()
            }
            // Picks the smallest absolute ratio gap, and on ties the earlier image. Example: at
            // target 0.75, 600x800 (gap 0) wins over 500x900 (gap ≈ 0.19).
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
            // Example: with [steamgriddb, igdb, screenscraper] and a non-BOX_2D format, the result
            // is [screenscraper, steamgriddb, igdb].
            if (coverFormat == CoverFormatPreference.BOX_2D || !providerOrder.contains("screenscraper")) {
                return providerOrder
            }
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
            // Height is raised to at least 1 so a zero height cannot divide by zero.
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
            if (targetRatio <= 0.0f) return true // no target, accept anything
            // Example: an image ratio of 1.08 against a target of 1.0 deviates by 0.08, which is
            // within tolerance; 1.12 would be rejected.
            val deviation = kotlin.math.abs(imageRatio - targetRatio) / targetRatio
            return deviation <= 0.1f
        }
    }

    /**
     * Holds everything needed to save the fallback cover after the loop without querying the
     * provider again.
     */
    private data class FallbackCandidate(
        val image: CoverImage,
        val providerId: String,
        val gameResult: GameSearchResult,
        val metadata: ScrapedMetadata?,
        val ratioDifference: Float
    )
}
