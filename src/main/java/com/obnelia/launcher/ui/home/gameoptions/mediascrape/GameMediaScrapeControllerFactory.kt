package com.obnelia.launcher.ui.home.gameoptions.mediascrape

import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.scraping.provider.CoverArtProvider
import com.obnelia.launcher.data.scraping.provider.IgdbProvider
import com.obnelia.launcher.data.scraping.provider.ScreenScraperProvider
import com.obnelia.launcher.data.scraping.provider.SteamGridDbProvider
import com.obnelia.launcher.data.scraping.provider.TheGamesDbProvider
import com.obnelia.launcher.domain.usecase.ResolvePlatformCoverWindowUseCase
import com.obnelia.launcher.ui.home.mediascrape.ImageSizeMemo
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope

/**
 * Singleton, but create builds a new controller on every call, so each host gets its own
 * controller while the providers and memo are shared.
 */
@Singleton
class GameMediaScrapeControllerFactory @Inject constructor(
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
    private val romRepository: RomRepository,
    private val resolvePlatformCoverWindow: ResolvePlatformCoverWindowUseCase,
    private val steamGridDbProvider: SteamGridDbProvider,
    private val screenScraperProvider: ScreenScraperProvider,
    private val theGamesDbProvider: TheGamesDbProvider,
    private val igdbProvider: IgdbProvider,
    private val imageSizeMemo: ImageSizeMemo,
) {
    /**
     * Build a controller wired to the given host, with the providers keyed by their ids.
     */
    fun create(
        scope: CoroutineScope,
        host: GameMediaScrapeController.Host,
    ): GameMediaScrapeController {
        // These keys must match the ids checked in gameMediaRowCategoriesFor, which returns an
        // empty set for any other id.
        val providers: Map<String, CoverArtProvider> = mapOf(
            "steamgriddb" to steamGridDbProvider,
            "screenscraper" to screenScraperProvider,
            "thegamesdb" to theGamesDbProvider,
            "igdb" to igdbProvider,
        )
        // Settings are passed as function references, so they are read when the controller calls
        // them rather than captured here.
        return GameMediaScrapeController(
            scope = scope,
            providers = providers,
            getProviderOrder = scrapingSettingsRepository::getProviderOrder,
            isServiceEnabled = scrapingSettingsRepository::isServiceEnabled,
            resolvePlatformCoverWindow = resolvePlatformCoverWindow::forPlatformId,
            computeCrc32 = romRepository::computeAndCacheCrc32,
            fetchCandidates = ::fetchGameMediaCandidates,
            host = host,
            imageSizeMemo = imageSizeMemo,
        )
    }
}
