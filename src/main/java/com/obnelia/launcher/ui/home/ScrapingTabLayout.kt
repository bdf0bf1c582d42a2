/*
 * Renders the scraping section of settings as a three-tab screen (General, Providers, Overrides)
 * and wires focus for whichever tab is shown. The parent owns all scraping state and actions.
 * ScrapingTabLayout keeps nothing of its own beyond three remembered tab-select lambdas, and
 * forwards values and callbacks unchanged to one child tab. For the selected tab it picks a
 * primary focus node id and a list of side-focus node ids. It asks
 * rememberSettingsNodeFocusRequester for a requester from them, then hands that requester and the
 * primary id to the child. The string constants here are those ids, so changing one changes the
 * key each child receives.
 */
package com.obnelia.launcher.ui.home

import android.net.Uri
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.data.entities.ExternalMediaSource
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.scraping.CoverFormatPreference
import com.obnelia.launcher.domain.usecase.ScrapeCollectionUseCase
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.home.settings.ScrapingTab
import com.obnelia.launcher.ui.home.settings.SettingsTab
import com.obnelia.launcher.ui.home.settings.SettingsTabbedSection
import com.obnelia.launcher.ui.home.settings.navigation.rememberSettingsNodeFocusRequester
import com.obnelia.launcher.ui.home.viewmodels.PlatformScrapeInfo

/**
 * Primary node of the General tab: it heads that tab's side-focus list and is passed to
 * GeneralScrapingTab as settingsRootKey.
 */
internal const val SCRAPING_NODE_GENERAL_PRIMARY = "scraping_general_primary"

/** Stable focus node id for a platform row in the General tab's scrape list. */
internal fun scrapingPlatformNodeId(platformId: String) = "scrape_platform_$platformId"

/**
 * Node for the scrape-all entry; in the General side list it always comes second, straight after
 * the primary node and before any platform rows.
 */
internal const val SCRAPING_NODE_GENERAL_SCRAPE_ALL = "scrape_all_platforms"

/**
 * The Providers tab's only side-focus id, also passed to ProvidersScrapingTab as firstItemNodeId.
 */
internal const val SCRAPING_NODE_PROVIDERS_PRIMARY = "scraping_providers_primary"

/**
 * The Overrides tab's only side-focus id, also passed to OverridesScrapingTab as focusNodeKey.
 */
internal const val SCRAPING_NODE_OVERRIDES_PRIMARY = "scraping_overrides_primary"

/**
 * Settings tab layout for metadata scraping.
 *
 * Three sub-categories: General for scraping with live progress,
 * Providers for provider ordering/API keys/enable toggles/auth,
 * Overrides for external frontend media roots and per-platform overrides.
 */
@Composable
fun ScrapingTabLayout(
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
    onScreenScraperLogin: (username: String, password: String) -> Unit,
    onScreenScraperLogout: () -> Unit,
    validateScreenScraperCredentials: suspend (username: String, password: String) -> Boolean,
    onScrapeCollection: (platformId: String, onlyMissing: Boolean) -> Unit,
    onScrapeAllPlatforms: (onlyMissing: Boolean) -> Unit,
    onStopScraping: () -> Unit,
    onSetPlatformOverride: (platformId: String) -> Unit,
    onClearPlatformOverride: (platformId: String) -> Unit,
    onRescanPlatformOverride: (platformId: String) -> Unit,
    onCancelPlatformOverrideScan: (platformId: String) -> Unit,
    onLaunchExternalRootPicker: (frontendId: ExternalFrontendId, signature: Uri?) -> Unit,
    onClearExternalRoot: () -> Unit,
    onCancelExternalRootScan: () -> Unit,
    onRescanExternalRoot: () -> Unit,
    onToggleExternalRootMediaType: (MediaType, Boolean) -> Unit,
    onToggleExternalOverrideMediaType: (platformId: String, MediaType, Boolean) -> Unit,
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
    // Keying remember on onTabSelected keeps each tab's click lambda the same instance across
    // recompositions while the parent passes the same callback; a new onTabSelected instance
    // rebuilds all three.
    val generalSelected = remember(onTabSelected) { { onTabSelected(ScrapingTab.GENERAL) } }
    val providersSelected = remember(onTabSelected) { { onTabSelected(ScrapingTab.PROVIDERS) } }
    val overridesSelected = remember(onTabSelected) { { onTabSelected(ScrapingTab.OVERRIDES) } }
    // The tab labels' selected flags compare against the tab parameter. Inside the content block
    // below, `tab` is the lambda argument SettingsTabbedSection supplies, which shadows the
    // parameter, so every when there branches on that value.
    SettingsTabbedSection(
        selectedTab = tab,
        tabs = listOf(
            SettingsTab(stringResource(R.string.scraping_tab_general), tab == ScrapingTab.GENERAL, generalSelected),
            SettingsTab(stringResource(R.string.scraping_tab_providers), tab == ScrapingTab.PROVIDERS, providersSelected),
            SettingsTab(stringResource(R.string.scraping_tab_external), tab == ScrapingTab.OVERRIDES, overridesSelected),
        ),
        tabNavigationButtons = settingsTabNavigationButtons,
        modifier = modifier,
    ) { tab ->
        val primaryNodeId = when (tab) {
            // Each tab maps to exactly one primary node id, and this when has no else, so adding a
            // ScrapingTab value will not compile until it is mapped here and in the two whens
            // below.
            ScrapingTab.GENERAL -> SCRAPING_NODE_GENERAL_PRIMARY
            ScrapingTab.PROVIDERS -> SCRAPING_NODE_PROVIDERS_PRIMARY
            ScrapingTab.OVERRIDES -> SCRAPING_NODE_OVERRIDES_PRIMARY
        }
        // Side-focus ids: the primary node comes first in each list, so it precedes any other
        // entry for that tab.
        val sideFocusNodeIds = when (tab) {
            // General lists primary, then scrape-all, then one node per platform in the given
            // order, skipping ids that SystemCollections.isSystemCollection accepts. Example:
            // platforms "snes", "gba" plus one system collection give scraping_general_primary,
            // scrape_all_platforms, scrape_platform_snes, scrape_platform_gba. With an empty
            // platforms list only the first two remain.
            ScrapingTab.GENERAL -> listOf(
                SCRAPING_NODE_GENERAL_PRIMARY,
                SCRAPING_NODE_GENERAL_SCRAPE_ALL,
            ) + platforms.filter { !SystemCollections.isSystemCollection(it.platform.id) }
                .map { scrapingPlatformNodeId(it.platform.id) }
            // Providers and Overrides expose only their primary node here, whatever rows their
            // content shows.
            ScrapingTab.PROVIDERS -> listOf(SCRAPING_NODE_PROVIDERS_PRIMARY)
            ScrapingTab.OVERRIDES -> listOf(SCRAPING_NODE_OVERRIDES_PRIMARY)
        }
        // Recomputed on each content recomposition from the current tab. The returned requester
        // becomes the child's first-item focus target, so the primary id and this requester always
        // refer to the same tab.
        val primaryFocusRequester = rememberSettingsNodeFocusRequester(primaryNodeId, sideFocusNodeIds)
        // Only the selected tab's content is composed; the other two are not in the composition at
        // all.
        when (tab) {
            // General receives the scrape actions, progress values (scrapingProgress arrives here
            // as scrapingEvent) and the per-media-type toggles. It gets the ScreenScraper username
            // under its credentials parameter, and the null-defaulted scrape-info loaders are
            // passed through unchanged. Its root key is the primary id.
            ScrapingTab.GENERAL -> GeneralScrapingTab(
                screenScraperCredentials = screenScraperUsername,
                thegamesDbApiKey = null,
                openAiApiKey = null,
                steamGridDbApiKey = steamGridDbApiKey,
                providerEnabled = providerEnabled,
                onScrapeCollection = onScrapeCollection,
                onScrapeAllPlatforms = onScrapeAllPlatforms,
                onStopScraping = onStopScraping,
                platforms = platforms,
                soundManager = soundManager,
                scrapingInProgress = scrapingInProgress,
                scrapingEvent = scrapingProgress,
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
                modifier = Modifier.fillMaxSize(),
                firstItemFocusRequester = primaryFocusRequester,
                settingsRootKey = primaryNodeId,
            )
            // Providers gets provider order, enable map, keys, login/logout and region priority.
            // The two validate functions are suspend lambdas, so any call to them has to come from
            // a coroutine. The requester and primary id are passed as firstItemFocusRequester and
            // firstItemNodeId.
            ScrapingTab.PROVIDERS -> ProvidersScrapingTab(
                providerOrder = providerOrder,
                providerEnabled = providerEnabled,
                steamGridDbApiKey = steamGridDbApiKey,
                screenScraperUsername = screenScraperUsername,
                screenScraperRegionPriority = screenScraperRegionPriority,
                onMoveProviderUp = onMoveProviderUp,
                onMoveProviderDown = onMoveProviderDown,
                onToggleProviderEnabled = onToggleProviderEnabled,
                onSaveApiKey = onSaveApiKey,
                validateSteamGridDbApiKey = validateSteamGridDbApiKey,
                onScreenScraperLogin = onScreenScraperLogin,
                onScreenScraperLogout = onScreenScraperLogout,
                onSetScreenScraperRegionPriority = onSetScreenScraperRegionPriority,
                validateScreenScraperCredentials = validateScreenScraperCredentials,
                soundManager = soundManager,
                modifier = Modifier.fillMaxSize(),
                firstItemFocusRequester = primaryFocusRequester,
                firstItemNodeId = primaryNodeId,
            )
            // Overrides works on per-platform overrides and the single external media root. The
            // platform callbacks are renamed here (onSetPlatformOverride becomes onSetOverride,
            // and so on), and the focus pair arrives as focusRequester and focusNodeKey rather
            // than the first-item names the other two tabs use.
            ScrapingTab.OVERRIDES -> OverridesScrapingTab(
                platforms = platforms,
                platformOverrides = platformOverrides,
                externalMediaRoot = externalMediaRoot,
                externalMediaRootPlatforms = externalMediaRootPlatforms,
                onLaunchExternalRootPicker = onLaunchExternalRootPicker,
                onClearExternalRoot = onClearExternalRoot,
                onCancelExternalRootScan = onCancelExternalRootScan,
                onRescanExternalRoot = onRescanExternalRoot,
                onToggleExternalRootMediaType = onToggleExternalRootMediaType,
                onToggleExternalOverrideMediaType = onToggleExternalOverrideMediaType,
                onSetOverride = onSetPlatformOverride,
                onClearOverride = onClearPlatformOverride,
                onRescanOverride = onRescanPlatformOverride,
                onCancelOverrideScan = onCancelPlatformOverrideScan,
                soundManager = soundManager,
                modifier = Modifier.fillMaxSize(),
                focusRequester = primaryFocusRequester,
                focusNodeKey = primaryNodeId)
        }
    }
}
