package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.repositories.ScrapingRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.scraping.provider.CoverArtProvider
import com.obnelia.launcher.data.scraping.provider.IgdbProvider
import com.obnelia.launcher.data.scraping.provider.ScreenScraperProvider
import com.obnelia.launcher.data.scraping.provider.SteamGridDbProvider
import com.obnelia.launcher.data.scraping.provider.TheGamesDbProvider
import com.obnelia.launcher.data.scraping.retry.ScrapeRetryPolicy
import javax.inject.Inject

/**
 * Dependencies arrive through constructor injection, and the four providers are reached by string
 * id through providersMap.
 */
class ScrapeGameUseCase @Inject constructor(
    private val scrapingRepository: ScrapingRepository,
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
    private val steamGridDbProvider: SteamGridDbProvider,
    private val screenScraperProvider: ScreenScraperProvider,
    private val theGamesDbProvider: TheGamesDbProvider,
    private val igdbProvider: IgdbProvider,
    private val retryPolicy: ScrapeRetryPolicy,
) {

    // Cover art providers keyed by their provider id
    private val providersMap: Map<String, CoverArtProvider> by lazy {
        // Iteration follows this listed order, because mapOf keeps insertion order. An id not
        // listed here yields null from get, so callers must handle unknown ids. The map is built
        // once, on first access.
        mapOf(
            "steamgriddb" to steamGridDbProvider,
            "screenscraper" to screenScraperProvider,
            "thegamesdb" to theGamesDbProvider,
            "igdb" to igdbProvider
        )
    }
}
