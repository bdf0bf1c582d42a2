/*
 * Builds a PlatformMediaScrapeController wired to the injected cover-art providers, the scraping
 * settings repository and the media download client. Callers supply the coroutine scope and host
 * for each controller. The factory keeps only its injected dependencies, so each create call
 * returns a new controller that shares those same singletons.
 */
package com.obnelia.launcher.ui.home.platformoptions

import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.scraping.network.MediaDownloadClient
import com.obnelia.launcher.data.scraping.provider.IgdbProvider
import com.obnelia.launcher.data.scraping.provider.CoverArtProvider
import com.obnelia.launcher.data.scraping.provider.ScreenScraperProvider
import com.obnelia.launcher.data.scraping.provider.SteamGridDbProvider
import com.obnelia.launcher.data.scraping.provider.TheGamesDbProvider
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope

@Singleton
class PlatformMediaScrapeControllerFactory @Inject constructor(
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
    private val mediaDownloadClient: MediaDownloadClient,
    private val steamGridDbProvider: SteamGridDbProvider,
    private val screenScraperProvider: ScreenScraperProvider,
    private val theGamesDbProvider: TheGamesDbProvider,
    private val igdbProvider: IgdbProvider,
) {

    fun create(
        scope: CoroutineScope,
        host: PlatformMediaScrapeController.Host,
    ): PlatformMediaScrapeController {
        // The map holds four providers under fixed string ids, and these ids are the only keys the
        // controller receives.
        val providers: Map<String, CoverArtProvider> = mapOf(
            "steamgriddb" to steamGridDbProvider,
            "screenscraper" to screenScraperProvider,
            "thegamesdb" to theGamesDbProvider,
            "igdb" to igdbProvider,
        )
        // getProviderOrder and isServiceEnabled are passed as function references, so every call
        // the controller makes reaches the repository at that moment rather than reading values
        // captured here.
        return PlatformMediaScrapeController(
            scope = scope,
            providersMap = providers,
            getProviderOrder = scrapingSettingsRepository::getProviderOrder,
            isServiceEnabled = scrapingSettingsRepository::isServiceEnabled,
            downloadMedia = { url ->
                mediaDownloadClient.download(
                    url = url,
                    userAgent = USER_AGENT,
                    maxBytes = MAX_DOWNLOAD_BYTES,
                )
            },
            host = host,
        )
    }

    private companion object {
        const val USER_AGENT = "ObneLia"
        /**
         * 10 * 1024 * 1024 = 10,485,760 bytes, a 10 MiB limit per download.
         */
        const val MAX_DOWNLOAD_BYTES = 10L * 1024L * 1024L
    }
}
