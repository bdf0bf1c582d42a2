package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.scraping.provider.RomSearchContext
import com.obnelia.launcher.data.scraping.provider.ScreenScraperProvider
import com.obnelia.launcher.data.scraping.provider.SteamGridDbProvider
import kotlinx.coroutines.coroutineScope

const val PROVIDER_STEAMGRIDDB = "steamgriddb"

/**
 * Scrape artwork for a game from metadata providers.
 * 
 * Handles extended media download (screenshots, fanart, logos, videos)
 * following the provider priority order.
 * 
 * @property steamGridDbProvider Artwork provider (SteamGridDB)
 * @property screenScraperProvider Media provider (ScreenScraper)
 * @property scrapingSettingsRepository Repository for checking enabled services
 */
class ScrapeGameUseCase(
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
    private val steamGridDbProvider: SteamGridDbProvider,
    private val screenScraperProvider: ScreenScraperProvider
) {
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
        providerGameIds: MutableMap<String, String>,
        screenshotsEnabled: Boolean,
        fanartEnabled: Boolean,
        logosEnabled: Boolean,
        videosEnabled: Boolean
    ) {
        // Early exit: check if any extended media is enabled
        if (!screenshotsEnabled && !fanartEnabled && !logosEnabled && !videosEnabled) {
            // With all four media types off, no provider search or request is made.
            return
        }
        
        // If screenScraperGameId is provided, store it in the map
        if (screenScraperGameId != null) {
            // Recording the ID here lets the video lookup and the provider loop below reuse it
            // instead of searching again.
            providerGameIds["screenscraper"] = screenScraperGameId
        }

        val effectiveProviderOrder = getExtendedMediaProviderOrder(providerOrder)
        
        // Collected media URLs (screenshots, fanart, logos, videos)
        var collectedScreenshots: List<String> = emptyList()
        var allFanart = mutableListOf<String>()
        var collectedLogos: List<String> = emptyList()
        var collectedVideos: List<String> = emptyList()

        // Fetch screenshots first when available on ScreenScraper.
        if (screenshotsEnabled) {
            val gameId = if (screenScraperGameId != null) {
                screenScraperGameId
            } else {
                getOrFindProviderGameId("screenscraper", searchContext, providerGameIds)
            }

            if (gameId != null) {
                collectedScreenshots = screenScraperProvider.getScreenshots(gameId)
            }
        }
        
        // Fetch videos once from ScreenScraper
        if (videosEnabled) {
            // If the screenshot step already searched, its result is in providerGameIds, so this
            // does not trigger a second ScreenScraper search.
            val gameId = screenScraperGameId ?: providerGameIds["screenscraper"] ?: getOrFindProviderGameId("screenscraper", searchContext, providerGameIds)
            if (gameId != null) {
                collectedVideos = screenScraperProvider.getVideos(gameId)
            }
        }

        // This carries any known ScreenScraper ID into the loop, so the ScreenScraper branch
        // searches only when it is still null.
        var remainingSearchGameId: String? = screenScraperGameId ?: providerGameIds["screenscraper"]
        
        // Get fanart and logos respecting provider priority order
        for (providerId in effectiveProviderOrder) {
            // Disabled services are skipped even when they appear in the priority order.
            if (!scrapingSettingsRepository.isServiceEnabled(providerId)) {
                continue
            }
            
            // This is checked before each provider runs, so only the first provider that returns a
            // non-empty logo list supplies logos. An empty result lets the next provider try.
            val needsMoreLogos = logosEnabled && collectedLogos.isEmpty()
            
            when (providerId) {
                "screenscraper" -> {
                    // An unconfigured provider is skipped before any game ID search.
                    if (!screenScraperProvider.isConfigured()) continue
                    remainingSearchGameId = remainingSearchGameId ?: getOrFindProviderGameId("screenscraper", searchContext, providerGameIds)
                    val gameId = remainingSearchGameId ?: continue
                    
                    // Fetch fanart (1 fanart)
                    if (fanartEnabled) {
                        try {
                            // Fanart adds up across providers. With both providers enabled and
                            // configured, the list holds at most 1 from ScreenScraper plus 2 from
                            // SteamGridDB, so 3 in total.
                            val fanart = screenScraperProvider.getFanart(gameId).take(1)
                            allFanart.addAll(fanart)
                        } catch (e: Exception) {
                            // Cancellation is rethrown so the coroutine still stops. Any other
                            // error is ignored so one failed request does not stop the other media
                            // or providers.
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
            // coroutineScope suspends until any coroutines started inside it finish, so this
            // method returns only after saving completes.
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
}
