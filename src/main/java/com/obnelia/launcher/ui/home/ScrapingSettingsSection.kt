/*
 * Renders the scraping settings by handing each of its inputs, unchanged and by name, to
 * ScrapingTabLayout, and keeps no state of its own. Data flows one way: the caller supplies the
 * current settings, scrape progress and selected tab, and user actions go back up through the
 * callbacks. Those callbacks must update the caller's state for the screen to change on the next
 * recomposition. The suspend validators and scrape-info getters are passed along without being
 * called, so they run wherever ScrapingTabLayout launches them. Because every argument is
 * forwarded explicitly, the defaults declared here, and not any in ScrapingTabLayout, decide what
 * it receives when a caller leaves one out.
 */
package com.obnelia.launcher.ui.home

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.data.entities.ExternalMediaSource
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.scraping.CoverFormatPreference
import com.obnelia.launcher.domain.usecase.ScrapeCollectionUseCase
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.home.settings.ScrapingTab
import com.obnelia.launcher.ui.home.viewmodels.PlatformScrapeInfo

/**
 * Scraping settings section. Thin wrapper that delegates rendering to
 * [ScrapingTabLayout].
 *
 * All state and callbacks are accepted as params from the caller.
 */
@Composable
fun ScrapingSettingsSection(
    providerOrder: List<String>,
    providerEnabled: Map<String, Boolean>,
    screenScraperRegionPriority: List<String>,
    assetsBasePath: String?,
    steamGridDbApiKey: String?,
    screenScraperUsername: String?,
    platforms: List<PlatformWithDetails>,
    platformOverrides: Map<String, ExternalMediaSource>,
    externalMediaRoot: ExternalMediaSource?,
    externalMediaRootPlatforms: Set<String>,
    onMoveProviderUp: (String) -> Unit,
    onMoveProviderDown: (String) -> Unit,
    onToggleProviderEnabled: (String, Boolean) -> Unit,
    onSetScreenScraperRegionPriority: (List<String>) -> Unit,
    onSelectAssetsFolder: () -> Unit,
    onSaveApiKey: (String) -> Unit,
    validateSteamGridDbApiKey: suspend (String) -> Result<Unit>,
    onScreenScraperLogin: (String, String) -> Unit,
    onScreenScraperLogout: () -> Unit,
    validateScreenScraperCredentials: suspend (String, String) -> Boolean,
    onScrapeCollection: (String, Boolean) -> Unit,
    onScrapeAllPlatforms: (Boolean) -> Unit,
    onStopScraping: () -> Unit,
    onSetPlatformOverride: (String) -> Unit,
    onClearPlatformOverride: (String) -> Unit,
    onRescanPlatformOverride: (String) -> Unit,
    onCancelPlatformOverrideScan: (String) -> Unit,
    onLaunchExternalRootPicker: (ExternalFrontendId, Uri?) -> Unit,
    onClearExternalRoot: () -> Unit,
    onCancelExternalRootScan: () -> Unit,
    onRescanExternalRoot: () -> Unit,
    onToggleExternalRootMediaType: (MediaType, Boolean) -> Unit,
    onToggleExternalOverrideMediaType: (String, MediaType, Boolean) -> Unit,
    soundManager: SoundManager,
    scrapingInProgress: Boolean = false,
    scrapingProgress: ScrapeCollectionUseCase.ScrapingEvent? = null,
    scrapingPhaseName: String? = null,
    scrapeCover: Boolean = true,
    scrapeScreenshots: Boolean = true,
    scrapeFanart: Boolean = true,
    scrapeLogos: Boolean = true,
    scrapeVideos: Boolean = false,
    scrapeMetadata: Boolean = true,
    coverFormat: CoverFormatPreference = CoverFormatPreference.DEFAULT,
    onCoverFormatChanged: (CoverFormatPreference) -> Unit = {},
    onScrapeCoverChanged: (Boolean) -> Unit = {},
    onScrapeScreenshotsChanged: (Boolean) -> Unit = {},
    onScrapeFanartChanged: (Boolean) -> Unit = {},
    onScrapeLogosChanged: (Boolean) -> Unit = {},
    onScrapeVideosChanged: (Boolean) -> Unit = {},
    onScrapeMetadataChanged: (Boolean) -> Unit = {},
    getPlatformScrapeInfo: (suspend (String) -> PlatformScrapeInfo)? = null,
    getAllPlatformsScrapeInfo: (suspend (List<PlatformWithDetails>) -> PlatformScrapeInfo)? = null,
    modifier: Modifier = Modifier,
    tab: ScrapingTab = ScrapingTab.GENERAL,
    onTabSelected: (ScrapingTab) -> Unit,
    settingsTabNavigationButtons: SettingsTabNavigationButtons,
) {
    // Omitted optional arguments arrive as declared above. For example, a caller that passes only
    // the required ones sends true for cover, screenshots, fanart, logos and metadata, false for
    // videos, CoverFormatPreference.DEFAULT, tab GENERAL and null for both scrape-info getters.
    // Each change callback is then an empty lambda, so those toggles report nothing back and their
    // values stay as passed. Many callbacks share a type: onMoveProviderUp and onMoveProviderDown
    // both take (String) -> Unit, so passing one where the other belongs would still compile. Keep
    // each name matched to its counterpart when adding or renaming parameters.
    ScrapingTabLayout(
        providerOrder = providerOrder,
        providerEnabled = providerEnabled,
        screenScraperRegionPriority = screenScraperRegionPriority,
        assetsBasePath = assetsBasePath,
        steamGridDbApiKey = steamGridDbApiKey,
        screenScraperUsername = screenScraperUsername,
        platforms = platforms,
        platformOverrides = platformOverrides,
        externalMediaRoot = externalMediaRoot,
        externalMediaRootPlatforms = externalMediaRootPlatforms,
        onMoveProviderUp = onMoveProviderUp,
        onMoveProviderDown = onMoveProviderDown,
        onToggleProviderEnabled = onToggleProviderEnabled,
        onSetScreenScraperRegionPriority = onSetScreenScraperRegionPriority,
        onSelectAssetsFolder = onSelectAssetsFolder,
        onSaveApiKey = onSaveApiKey,
        validateSteamGridDbApiKey = validateSteamGridDbApiKey,
        onScreenScraperLogin = onScreenScraperLogin,
        onScreenScraperLogout = onScreenScraperLogout,
        validateScreenScraperCredentials = validateScreenScraperCredentials,
        onScrapeCollection = onScrapeCollection,
        onScrapeAllPlatforms = onScrapeAllPlatforms,
        onStopScraping = onStopScraping,
        onSetPlatformOverride = onSetPlatformOverride,
        onClearPlatformOverride = onClearPlatformOverride,
        onRescanPlatformOverride = onRescanPlatformOverride,
        onCancelPlatformOverrideScan = onCancelPlatformOverrideScan,
        onLaunchExternalRootPicker = onLaunchExternalRootPicker,
        onClearExternalRoot = onClearExternalRoot,
        onCancelExternalRootScan = onCancelExternalRootScan,
        onRescanExternalRoot = onRescanExternalRoot,
        onToggleExternalRootMediaType = onToggleExternalRootMediaType,
        onToggleExternalOverrideMediaType = onToggleExternalOverrideMediaType,
        soundManager = soundManager,
        scrapingInProgress = scrapingInProgress,
        scrapingProgress = scrapingProgress,
        scrapingPhaseName = scrapingPhaseName,
        scrapeCover = scrapeCover,
        scrapeScreenshots = scrapeScreenshots,
        scrapeFanart = scrapeFanart,
        scrapeLogos = scrapeLogos,
        scrapeVideos = scrapeVideos,
        scrapeMetadata = scrapeMetadata,
        coverFormat = coverFormat,
        onCoverFormatChanged = onCoverFormatChanged,
        onScrapeCoverChanged = onScrapeCoverChanged,
        onScrapeScreenshotsChanged = onScrapeScreenshotsChanged,
        onScrapeFanartChanged = onScrapeFanartChanged,
        onScrapeLogosChanged = onScrapeLogosChanged,
        onScrapeVideosChanged = onScrapeVideosChanged,
        onScrapeMetadataChanged = onScrapeMetadataChanged,
        getPlatformScrapeInfo = getPlatformScrapeInfo,
        getAllPlatformsScrapeInfo = getAllPlatformsScrapeInfo,
        modifier = modifier,
        tab = tab,
        onTabSelected = onTabSelected,
        settingsTabNavigationButtons = settingsTabNavigationButtons,
    )
}
