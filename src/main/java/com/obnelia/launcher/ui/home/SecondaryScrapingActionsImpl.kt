/*
 * Handles scraping actions for the secondary screen, passing API key saves, collection scrapes,
 * stop requests and override clears to the scraping view model. The active platform id is read
 * through the supplied function at call time, so it follows the current selection. Override setup,
 * rescans, external root handling and asset folder selection have empty bodies.
 */
package com.obnelia.launcher.ui.home

import android.net.Uri

import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.ui.home.actions.ScrapingActions
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.ScrapingViewModel

/**
 * [ScrapingActions] for the secondary screen.
 *
 * Overlay toggle / overlay save both hit the ScrapingViewModel, then
 * invalidate the games cache and reload the ROMs of the active platform
 * when it is the affected platform or the all-games collection.
 */
internal class SecondaryScrapingActionsImpl(
    private val scrapingViewModel: ScrapingViewModel,
    private val homeViewModel: HomeViewModel,
    private val activePlatformId: () -> String?,
) : ScrapingActions {

    override fun onSetPlatformOverride(platformId: String) = Unit

    override fun onClearPlatformOverride(platformId: String) {
        scrapingViewModel.clearExternalPlatformOverride(platformId)
    }

    override fun onRescanPlatformOverride(platformId: String) = Unit

    override fun onScrapeAllPlatforms(rescrapeAll: Boolean) = Unit

    override fun onCancelPlatformOverrideScan(platformId: String) = Unit

    override fun onLaunchExternalRootPicker(frontendId: ExternalFrontendId, initialUri: Uri?) = Unit

    override fun onRescanExternalRoot() = Unit

    override fun onClearExternalRoot() = Unit

    override fun onCancelExternalRootScan() = Unit

    override fun onSaveScrapingApiKey(serviceId: String, apiKey: String) {
        scrapingViewModel.saveScrapingApiKey(serviceId, apiKey)
    }

    override fun onScrapeCollection(platformId: String, rescrapeAll: Boolean) {
        scrapingViewModel.scrapeCollection(platformId, rescrapeAll)
    }

    override fun onStopScraping() {
        scrapingViewModel.stopScraping()
    }

    override fun onTogglePlatformOverlay(platformId: String, enabled: Boolean) {
        scrapingViewModel.togglePlatformOverlay(platformId, enabled)
        // This runs on every toggle, whatever platform is active, and comes before any reload.
        homeViewModel.invalidateAllGamesCache()
        // For example, if the active id is "all_collection" and platformId is "snes", the second
        // check matches and the all-games list reloads. If neither check matches, only the cache
        // is cleared.
        if (activePlatformId() == platformId || activePlatformId() == "all_collection") {
            // The let only unwraps the nullable id. A null active id fails both comparisons above,
            // because platformId is non-null.
            activePlatformId()?.let { homeViewModel.loadRomsForPlatform(it) }
        }
    }

    override fun onSaveOverlayConfig(
        platformId: String,
        overlayUri: String,
        enabled: Boolean,
        scaleX: Float,
        scaleY: Float,
        offsetX: Float,
        offsetY: Float,
        maskRoundness: Float,
        spinEnabled: Boolean,
        spinOverlayEnabled: Boolean,
        preserveAspectRatio: Boolean,
    ) {
        scrapingViewModel.savePlatformOverlayConfig(
            platformId, overlayUri, enabled, scaleX, scaleY, offsetX, offsetY, maskRoundness,
            spinEnabled, spinOverlayEnabled, preserveAspectRatio,
        )
        // This is the same refresh as the toggle: the overlay config is saved first, then the
        // cache is cleared and the active list reloads if it is affected.
        homeViewModel.invalidateAllGamesCache()
        if (activePlatformId() == platformId || activePlatformId() == "all_collection") {
            activePlatformId()?.let { homeViewModel.loadRomsForPlatform(it) }
        }
    }

    override fun onSelectAssetsFolder() = Unit
}
