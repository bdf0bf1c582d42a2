/*
 * Connects scraping and external-frontend settings events to the activity's folder pickers and to
 * ScrapingViewModel. Picker launches go through ActivityCallbacks. Clears, rescans, cancellations,
 * API-key saves and scrape requests are forwarded to the scraping view model. Overlay changes also
 * invalidate HomeViewModel's games cache and reload the active platform's ROMs when the change
 * concerns what is active.
 */
package com.obnelia.launcher.ui.home

import android.net.Uri

import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.ui.home.actions.ScrapingActions
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.ScrapingViewModel

/**
 * settingsState and activePlatformId are functions rather than values, so each call reads the
 * current settings and active platform instead of those present at construction.
 */
internal class ScrapingActionsImpl(
    private val activityCallbacks: ActivityCallbacks,
    private val scrapingViewModel: ScrapingViewModel,
    private val settingsState: () -> SettingsUiState,
    private val homeViewModel: HomeViewModel,
    private val activePlatformId: () -> String?
) : ScrapingActions {
    
    /**
     * Only starts the picker; the chosen folder never comes back through this class.
     */
    override fun onSelectAssetsFolder() {
        activityCallbacks.launchAssetsFolderPicker()
    }
    
    override fun onSetPlatformOverride(platformId: String) {
        activityCallbacks.launchPlatformOverrideFolderPicker(platformId)
    }
    
    override fun onClearPlatformOverride(platformId: String) {
        scrapingViewModel.clearExternalPlatformOverride(platformId)
    }
    
    override fun onLaunchExternalRootPicker(frontendId: ExternalFrontendId, initialUri: Uri?) {
        activityCallbacks.launchExternalRootFolderPicker(frontendId, initialUri)
    }
    
    override fun onClearExternalRoot() {
        scrapingViewModel.clearExternalRoot()
    }
    
    override fun onCancelExternalRootScan() {
        scrapingViewModel.cancelExternalRootScan()
    }
    
    override fun onRescanExternalRoot() {
        scrapingViewModel.rescanExternalRoot()
    }

    override fun onRescanPlatformOverride(platformId: String) {
        scrapingViewModel.rescanExternalPlatformOverride(platformId)
    }

    override fun onCancelPlatformOverrideScan(platformId: String) {
        scrapingViewModel.cancelExternalPlatformOverrideScan(platformId)
    }
    
    override fun onSaveScrapingApiKey(serviceId: String, apiKey: String) {
        scrapingViewModel.saveScrapingApiKey(serviceId, apiKey)
    }
    
    override fun onScrapeCollection(platformId: String, rescrapeAll: Boolean) {
        scrapingViewModel.scrapeCollection(platformId, rescrapeAll)
    }
    
    override fun onScrapeAllPlatforms(rescrapeAll: Boolean) {
        // The platform list is read from settings at the moment of the call, so platforms added
        // after construction are included.
        scrapingViewModel.scrapeAllPlatforms(settingsState().platforms, rescrapeAll)
    }
    
    override fun onStopScraping() {
        scrapingViewModel.stopScraping()
    }
    
    override fun onTogglePlatformOverlay(platformId: String, enabled: Boolean) {
        scrapingViewModel.togglePlatformOverlay(platformId, enabled)
        // Invalidate the games cache and reload the active platform when it is affected
        homeViewModel.invalidateAllGamesCache()
        // Example: with "snes" active, toggling "snes" reloads "snes" and toggling "gba" only
        // invalidates the cache. With "all_collection" active, any toggle reloads
        // "all_collection". A null active id matches neither test, so nothing reloads.
        if (activePlatformId() == platformId || activePlatformId() == "all_collection") {
            activePlatformId()?.let { id ->
                homeViewModel.loadRomsForPlatform(id)
            }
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
        preserveAspectRatio: Boolean
    ) {
        scrapingViewModel.savePlatformOverlayConfig(
            platformId, 
            overlayUri, 
            enabled, 
            scaleX, 
            scaleY, 
            offsetX, 
            offsetY, 
            maskRoundness,
            spinEnabled,
            spinOverlayEnabled,
            preserveAspectRatio
        )
        // Invalidate the games cache and reload the active platform when it is affected
        homeViewModel.invalidateAllGamesCache()
        // Same reload rule as onTogglePlatformOverlay: the cache is always invalidated, and a
        // reload happens only for the matching platform or "all_collection".
        if (activePlatformId() == platformId || activePlatformId() == "all_collection") {
            activePlatformId()?.let { id ->
                homeViewModel.loadRomsForPlatform(id)
            }
        }
    }
}
