/*
 * Declares the callbacks the home screen raises for external library roots, per-platform folder
 * overrides, the assets folder, metadata scraping, platform overlays and scraping API keys. Roots
 * and platform overrides each have their own set, clear, rescan and cancel calls, keyed by
 * platformId for overrides.
 */
package com.obnelia.launcher.ui.home.actions

import android.net.Uri
import com.obnelia.launcher.data.entities.ExternalFrontendId

interface ScrapingActions {
    fun onLaunchExternalRootPicker(frontendId: ExternalFrontendId, initialUri: Uri?)
    fun onClearExternalRoot()
    fun onRescanExternalRoot()
    fun onCancelExternalRootScan()
    fun onSetPlatformOverride(platformId: String)
    fun onClearPlatformOverride(platformId: String)
    fun onRescanPlatformOverride(platformId: String)
    fun onCancelPlatformOverrideScan(platformId: String)
    fun onSelectAssetsFolder()
    fun onScrapeCollection(platformId: String, rescrapeAll: Boolean)
    /**
     * All eleven overlay values arrive in one call, so each save carries the platform's whole
     * overlay configuration rather than a single changed field.
     */
    fun onSaveOverlayConfig(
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
    )
    /**
     * Takes only the platform and an enabled flag, with none of the scale, offset or spin values
     * that onSaveOverlayConfig carries.
     */
    fun onTogglePlatformOverlay(platformId: String, enabled: Boolean)
    fun onScrapeAllPlatforms(rescrapeAll: Boolean)
    fun onStopScraping()
    fun onSaveScrapingApiKey(serviceId: String, apiKey: String)
}
