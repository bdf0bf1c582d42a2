/*
 * Builds the launcher's root screen. MainContent collects state from the view models and from
 * DualScreenManager, decides which platform, background and game media to show, and hands the
 * results to MainContentBody inside the app theme. Where Home sits decides which side owns the
 * data. With Home on the primary display, this screen derives game media from HomeViewModel and
 * pushes its floating cover sources into DualScreenManager. With Home on the secondary display, it
 * reads game media and cover sources back from DualScreenManager. Startup work runs in effects
 * gated by settle flags that only flip one way, and the top-level functions hold the pure
 * selection rules that MainContent applies.
 */
package com.obnelia.launcher.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.managers.DualScreenManager.SwapConfig.HomeOnPrimary
import com.obnelia.launcher.managers.DualScreenManager.SwapConfig.HomeOnSecondary
import com.obnelia.launcher.managers.ExternalAppWidgetHostManager
import com.obnelia.launcher.managers.SetupCoordinator
import com.obnelia.launcher.navigation.AppRoute
import com.obnelia.launcher.support.SupportLinks
import com.obnelia.launcher.support.isVideoBackgroundUri
import com.obnelia.launcher.ui.home.ActivityCallbacks
import com.obnelia.launcher.ui.home.BrowsingLevel
import com.obnelia.launcher.ui.home.ExternalNavRequest
import com.obnelia.launcher.ui.home.ExternalNavRequests
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.HomeActionsFactory
import com.obnelia.launcher.ui.home.buildWallPlatformContentState
import com.obnelia.launcher.ui.home.effectiveCrtBarrel
import com.obnelia.launcher.ui.home.rememberIdleAnimationState
import com.obnelia.launcher.ui.home.resolveWallViewContext
import com.obnelia.launcher.ui.home.shouldPlatformCardOwnBackgroundVideo
import com.obnelia.launcher.ui.home.background.BackgroundMediaType
import com.obnelia.launcher.ui.home.gameoptions.findActivity
import com.obnelia.launcher.ui.home.support.SupportPopup
import com.obnelia.launcher.ui.home.background.BackgroundStyle
import com.obnelia.launcher.ui.home.background.FloatingCoverSource
import com.obnelia.launcher.ui.home.background.PlatformBackgroundFallback
import com.obnelia.launcher.ui.home.background.ResolvedPlatformBackground
import com.obnelia.launcher.ui.home.background.rememberBackgroundLuminanceState
import com.obnelia.launcher.ui.home.background.rememberHazeStateForCurrentPlatform
import com.obnelia.launcher.ui.home.background.resolvePlatformBackground
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutEditorSessionStore
import com.obnelia.launcher.ui.home.viewmodels.GameOptionsViewModel
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.PlatformOptionsViewModel
import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel
import com.obnelia.launcher.ui.home.viewmodels.ScrapingViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation
import com.obnelia.launcher.ui.secondary.WallWidgetState
import com.obnelia.launcher.ui.secondary.widgets.board.BoardWidgetRegistry
import com.obnelia.launcher.ui.theme.ObneLiaTheme
import com.obnelia.launcher.ui.theme.crtBarrel

/**
 * Every collaborator arrives as a parameter. Most StateFlows below are collected with by and
 * passed on as plain values. A few are kept as State objects, which defers their read to wherever
 * .value is used further down.
 */
@Composable
fun MainContent(
    slideLayoutEditorSessionStore: SlideLayoutEditorSessionStore,
    activityCallbacks: ActivityCallbacks,
    setupCoordinator: SetupCoordinator,
    dualScreenManager: DualScreenManager,
    soundManager: SoundManager,
    appEventBus: AppEventBus,
    homeActionsFactory: HomeActionsFactory,
    homeViewModel: HomeViewModel,
    settingsViewModel: SettingsViewModel,
    gameOptionsViewModel: GameOptionsViewModel,
    retroAchievementsOverlayViewModel: RetroAchievementsOverlayViewModel,
    platformOptionsViewModel: PlatformOptionsViewModel,
    scrapingViewModel: ScrapingViewModel,
    externalAppWidgetHostManager: ExternalAppWidgetHostManager,
    boardWidgetRegistry: BoardWidgetRegistry
) {
    // This context registers the package receiver, builds the prefetch requests, and is handed to
    // the setup helpers and MainContentBody.
    val context = LocalContext.current


    // ── Derive UI state from HomeViewModel ──
    val uiState by homeViewModel.homeUiState.collectAsState()
    // Not delegated with by, so MainContent never reads the value itself; only the code in
    // MainContentBody that reads .value recomposes when it changes.
    val focusedAchievements = homeViewModel.focusedAchievements.collectAsState()

    // ── Derive UI state from SettingsViewModel ──
    val settingsState by settingsViewModel.settingsUiState.collectAsState()

    val refreshingPlatformId by homeViewModel.refreshingPlatformId.collectAsState()
    val activePlatformId by homeViewModel.activePlatformId.collectAsState()
    val pendingDisplayChoice by homeViewModel.pendingDisplayChoice.collectAsState()
    val confirmedLaunch by homeViewModel.confirmedLaunch.collectAsState()
    val isLaunchInFlight by homeViewModel.isLaunchInFlight.collectAsState()

    // The raw screen mode is only used when a second screen is connected and dual screen is
    // enabled; see effectiveScreenMode below.
    val activeScreenMode by dualScreenManager.activeScreenMode.collectAsState()
    val isAnySettingsOpen by dualScreenManager.isAnySettingsOpen.collectAsState()

    val gameOptionsState by gameOptionsViewModel.gameOptionsState.collectAsState()
    // Both stay State objects for the same reason as focusedAchievements.
    val isBrowsingTransitionActive = homeViewModel.isBrowsingTransitionActive.collectAsState()
    val paneOwnsGameMediaVideo = homeViewModel.paneOwnsGameMediaVideo.collectAsState()
    val gameMediaScrapeState by gameOptionsViewModel.gameMediaScrapeState.collectAsState()
    val gameAchievementsOverlayState by retroAchievementsOverlayViewModel.gameAchievementsOverlayState.collectAsState()
    val raInfoDialogOpen by retroAchievementsOverlayViewModel.raInfoDialogOpen.collectAsState()
    val raLinkDialogState by retroAchievementsOverlayViewModel.raLinkDialogState.collectAsState()
    val isRaConfigured by retroAchievementsOverlayViewModel.isRaConfigured.collectAsState()
    val platformOptionsState by platformOptionsViewModel.platformOptionsState.collectAsState()
    val platformMediaPickerState by platformOptionsViewModel.platformMediaPickerState.collectAsState()
    val scrapingUiState by scrapingViewModel.uiState.collectAsState()
    val volumeState by homeViewModel.volumeState.collectAsState()
    val brightnessState by homeViewModel.brightnessState.collectAsState()
    val externalIndexCommand by homeViewModel.externalIndexCommand.collectAsState()
    // This screen's own browsing level, which gates the cover list computed further down.
    val browsingLevelState by homeViewModel.browsingLevel.collectAsState()
    val browsingPlatformId by homeViewModel.browsingPlatformId.collectAsState()
    val autoUpdateResult by homeViewModel.autoUpdateResult.collectAsState()

    // Dual-screen status
    val activeGameBackgroundUri by homeViewModel.activeGameBackgroundUri.collectAsState()
    val activeGameBackgroundMediaType by homeViewModel.activeGameBackgroundMediaType.collectAsState()
    val dualScreenActivePlatformId by dualScreenManager.activePlatformId.collectAsState()
    val dualScreenActiveGame by dualScreenManager.activeGame.collectAsState()
    val dualScreenLaunchedGame by dualScreenManager.launchedGame.collectAsState()
    val dualScreenActivePlatformInfo by dualScreenManager.activePlatformInfo.collectAsState()
    // Primary-display game background as held by DualScreenManager; it is only used for game media
    // when Home is on the secondary display.
    val primaryGameBackground by dualScreenManager.primaryGameBackground.collectAsState()
    // The browsing level as synced through DualScreenManager; it feeds the wall widget state, not
    // this screen's cover list.
    val dualScreenBrowsingLevel by dualScreenManager.browsingLevel.collectAsState()
    val externalWidgetBoardConfig by settingsViewModel.externalWidgetBoardConfig.collectAsState()

    val userCollections by homeViewModel.userCollections.collectAsState()
    val collectionGameCounts by homeViewModel.collectionGameCounts.collectAsState()
    val collectionPreviewGames by homeViewModel.collectionPreviewGames.collectAsState()
    val selectedCollectionId by homeViewModel.selectedCollectionId.collectAsState()
    val selectedCollectionGames by homeViewModel.selectedCollectionGames.collectAsState()
    val platformGameCounts by homeViewModel.platformGameCounts.collectAsState()
    val platformPreviewGames by homeViewModel.platformPreviewGames.collectAsState()
    // Values may be null; the wall content below drops those entries before building its state.
    val platformLastPlayedGames by homeViewModel.platformLastPlayedGames.collectAsState()
    val effectiveAppearance by homeViewModel.effectiveAppearance.collectAsState()

    // Passed to MainContentBody for work that must outlive a single recomposition but end with
    // this composition.
    val scope = rememberCoroutineScope()
    val setupState by setupCoordinator.setupState.collectAsState()

    // Refresh the installed app list when packages are added, removed or replaced.
    DisposableEffect(context) {
        // The receiver ignores the intent's action and package, so every matching broadcast leads
        // to the same onPackagesChanged call. A package update that sends several of these actions
        // calls it more than once.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                homeViewModel.onPackagesChanged()
            }
        }
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED)
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package")
        // The effect is keyed on context, so a new context first unregisters the old receiver and
        // then registers a fresh one.
        context.registerReceiver(receiver, filter)
        onDispose {
            // Each registration is paired with exactly one removal when the effect leaves, so the
            // receiver does not outlive the composition.
            context.unregisterReceiver(receiver)
        }
    }

    // Overlays the three scraping fields from ScrapingViewModel onto the settings state. Every
    // other field comes from settingsState unchanged, and this merged copy is what the settings
    // screens receive.
    val combinedSettingsState = settingsState.copy(
        scrapingInProgress = scrapingUiState.scrapingInProgress,
        scrapingProgress = scrapingUiState.scrapingProgress,
        scrapingPhaseName = scrapingUiState.scrapingPhaseName
    )

    // Falls back to HomeOnPrimary unless a second screen is both connected and enabled. For
    // example, if the second screen is unplugged while activeScreenMode still says
    // HomeOnSecondary, this gives HomeOnPrimary, and every resolver below treats the device as
    // single-screen.
    val effectiveScreenMode =
        if (settingsState.isSecondScreenConnected && settingsState.isDualScreenEnabled) {
            activeScreenMode
        } else {
            DualScreenManager.SwapConfig.HomeOnPrimary
        }

    // Rebuilt only when the synced browsing level or the wall view settings change.
    // resolveWallViewContext turns the browsing level into the wall's context.
    val wallWidgetState = remember(
        dualScreenBrowsingLevel,
        combinedSettingsState.wallViewSettings
    ) {
        WallWidgetState(
            context = resolveWallViewContext(dualScreenBrowsingLevel),
            settings = combinedSettingsState.wallViewSettings
        )
    }

    // The keys cover every input. The filtered last-played map is derived inside from
    // platformLastPlayedGames, so it needs no key of its own.
    val wallPlatformContentState = remember(
        dualScreenActivePlatformInfo,
        platformPreviewGames,
        platformLastPlayedGames,
        collectionPreviewGames
    ) {
        buildWallPlatformContentState(
            activePlatformInfo = dualScreenActivePlatformInfo,
            platformPreviewGames = platformPreviewGames,
            // Platforms with no last played game are left out.
            platformLastPlayedGames = buildMap { platformLastPlayedGames.forEach { (id, game) -> if (game != null) put(id, game) } },
            collectionPreviewGames = collectionPreviewGames
        )
    }

    // Keyed only on the view model instance, so the callbacks are built once per SettingsViewModel
    // and reused across recompositions.
    val wallWidgetCallbacks = remember(settingsViewModel) {
        settingsViewModel.buildWallWidgetCallbacks()
    }

    // Uses effectiveScreenMode, not the raw mode, so a disconnected second screen cannot make the
    // synced id take precedence.
    val effectivePlatformId = resolveMainContentEffectivePlatformId(
        activeScreenMode = effectiveScreenMode,
        syncedActivePlatformId = dualScreenActivePlatformId,
        browsingPlatformId = browsingPlatformId,
        homeCurrentPlatformId = uiState.currentPlatformId
    )
    // With Home on primary, the game media comes from HomeViewModel; otherwise it comes from
    // DualScreenManager. A null primaryGameBackground gives a null URI here and a null type in the
    // next call.
    val effectiveGameBackgroundUri = resolveMainContentGameMediaBackgroundUri(
        activeScreenMode = effectiveScreenMode,
        homeViewModelUri = activeGameBackgroundUri,
        dualScreenUri = primaryGameBackground?.uri
    )
    val effectiveGameBackgroundMediaType = resolveMainContentGameMediaBackgroundType(
        activeScreenMode = effectiveScreenMode,
        homeViewModelType = activeGameBackgroundMediaType,
        dualScreenType = primaryGameBackground?.mediaType
    )
    // Null unless the style is PlatformBackground. Otherwise a background URI from the platform's
    // effective appearance wins over the platform record's backgroundImageUri. The result is null
    // when neither exists or no platform matches effectivePlatformId.
    val resolvedPlatformBackground = remember(
        settingsState.backgroundStyle,
        settingsState.platforms,
        effectivePlatformId,
        effectiveAppearance
    ) {
        if (settingsState.backgroundStyle != BackgroundStyle.PlatformBackground) {
            null
        } else {
            effectiveAppearance[effectivePlatformId]?.background?.uri
                ?: settingsState.platforms.find { it.platform.id == effectivePlatformId }?.platform?.backgroundImageUri
        }
    }
    // Styles other than PlatformBackground pass through with no URI. The platform style hands its
    // fallback and global-override rules to resolvePlatformBackground.
    val platformBackground = remember(
        settingsState.backgroundStyle,
        resolvedPlatformBackground,
        settingsState.globalPlatformBackgroundUri,
        settingsState.useGlobalBackgroundForAll,
        settingsState.platformBackgroundFallback
    ) {
        if (settingsState.backgroundStyle != BackgroundStyle.PlatformBackground) {
            ResolvedPlatformBackground(settingsState.backgroundStyle, null)
        } else {
            resolvePlatformBackground(
                selectedPlatformBackgroundUri = resolvedPlatformBackground,
                globalPlatformBackgroundUri = settingsState.globalPlatformBackgroundUri,
                useGlobalBackgroundForAll = settingsState.useGlobalBackgroundForAll,
                fallback = settingsState.platformBackgroundFallback
            )
        }
    }
    // From here on, backgroundStyle means the resolved style. Several checks below still read
    // settingsState.backgroundStyle directly.
    val backgroundStyle = platformBackground.style
    val backgroundImageUri = platformBackground.platformBackgroundUri

    // This is Coil's app-wide loader, so requests enqueued on it fill its memory and disk caches.
    val imageLoader = Coil.imageLoader(context)
    // Prefetch adjacent platform backgrounds.
    LaunchedEffect(
        effectivePlatformId,
        settingsState.platforms,
        settingsState.backgroundStyle,
        settingsState.platformBackgroundFallback,
        settingsState.useGlobalBackgroundForAll,
        settingsState.globalPlatformBackgroundUri
    ) {
        // Prefetch is skipped when the style is not PlatformBackground, or when every platform
        // shows the same global image.
        val shouldPrefetchAdjacentPlatformBackgrounds =
            shouldPreloadAdjacentPlatformBackgrounds(
                settingsState.backgroundStyle,
                settingsState.platformBackgroundFallback,
                settingsState.useGlobalBackgroundForAll,
                settingsState.globalPlatformBackgroundUri
            )
        if (!shouldPrefetchAdjacentPlatformBackgrounds) return@LaunchedEffect

        val platforms = settingsState.platforms
        if (platforms.isEmpty()) return@LaunchedEffect
        // The window is centred on the effective platform's position in settings order. An unknown
        // or null id gives -1, so nothing is prefetched.
        val start = platforms.indexOfFirst { it.platform.id == effectivePlatformId }
        if (start < 0) return@LaunchedEffect
        // With a range of 3 and 10 platforms: the current platform at index 1 gives indices 0 to
        // 4, and at index 8 gives 5 to 9. The current platform is always included.
        val from = (start - PLATFORM_BACKGROUND_PREFETCH_RANGE).coerceAtLeast(0)
        val to = (start + PLATFORM_BACKGROUND_PREFETCH_RANGE).coerceAtMost(platforms.lastIndex)
        for (i in from..to) {
            // Only each platform record's own backgroundImageUri is prefetched; appearance
            // overrides are not read here.
            val uri = platforms[i].platform.backgroundImageUri
            if (!uri.isNullOrBlank()) {
                // enqueue returns at once and the load is not tied to this coroutine. The loop
                // never suspends, and a key change that restarts the effect leaves requests
                // already enqueued running.
                imageLoader.enqueue(
                    ImageRequest.Builder(context)
                        .data(uri)
                        .memoryCachePolicy(CachePolicy.ENABLED)
                        .diskCachePolicy(CachePolicy.ENABLED)
                        .build()
                )
            }
        }
    }

    val appTheme = settingsState.appTheme
    val obneLiaColorScheme = settingsState.appAccent

    // Everything below is composed inside the theme, so MaterialTheme reads here resolve to the
    // chosen theme, accent and font.
    ObneLiaTheme(
        theme = appTheme,
        accent = obneLiaColorScheme,
        accentStyle = settingsState.accentStyle,
        customAccent = settingsState.customAccentColor,
        font = settingsState.appFont,
        fontScale = settingsState.fontSizeScale,
        adaptChromeToBackground = settingsState.adaptChromeToBackground,
    ) {
        // Created and remembered once inside the theme content; the current route is read from its
        // back stack.
        val navController = rememberNavController()
        val backStackEntry by navController.currentBackStackEntryAsState()
        val currentRoute = backStackEntry?.destination?.route

        // Home counts as visible only on the Home route with the app drawer closed.
        // DualScreenManager is told again whenever either of these changes.
        LaunchedEffect(currentRoute, uiState.showAppDrawer) {
            dualScreenManager.setHomeVisible(currentRoute == AppRoute.Home.route && !uiState.showAppDrawer)
        }

        // ── External navigation requests from shortcut activities ──
        val pendingOpenSettings = ExternalNavRequests.pending as? ExternalNavRequest.OpenSettings
        // Any pending request that is not OpenSettings casts to null and is ignored here. The
        // effect runs again whenever the cast result changes.
        LaunchedEffect(pendingOpenSettings) {
            if (pendingOpenSettings != null) {
                handleExternalSettingsRequest(pendingOpenSettings, settingsViewModel, navController)
            }
        }

        val floatingCoverSources by dualScreenManager.floatingCoverSources.collectAsState()
        // With Home on primary, this screen computes the cover sources and writes them into
        // DualScreenManager. Otherwise it only shows what DualScreenManager already holds, so each
        // mode has a single writer.
        val floatingCoverSourcesToPublish = if (effectiveScreenMode == HomeOnPrimary) {
            // Empty unless Home shows the Games level with the drawer closed. Inside
            // "collections_platform" with a collection selected, that collection's games replace
            // the platform's list.
            val visibleGames = remember(
                browsingLevelState,
                currentRoute,
                uiState.currentPlatformId,
                uiState.games,
                selectedCollectionId,
                selectedCollectionGames,
                uiState.showAppDrawer
            ) {
                if (currentRoute != AppRoute.Home.route || uiState.showAppDrawer ||
                    browsingLevelState != BrowsingLevel.Games
                ) {
                    emptyList()
                } else if (uiState.currentPlatformId == "collections_platform" && selectedCollectionId != null) {
                    selectedCollectionGames
                } else {
                    uiState.games
                }
            }
            // Games without a non-blank cover are dropped. Ids join the platform id (or "unknown")
            // with the game id, so equal game ids on two platforms stay distinct. Duplicates keep
            // their first occurrence, and at most ten are kept. Example: 15 games, 3 without
            // covers, give the first 10 of the remaining 12.
            val sources = remember(visibleGames) {
                visibleGames.asSequence()
                    .mapNotNull { game ->
                        game.coverArtUri?.takeIf { it.isNotBlank() }?.let { uri ->
                            FloatingCoverSource(
                                id = "${game.platformId ?: "unknown"}:${game.id}",
                                coverUri = uri
                            )
                        }
                    }
                    .distinctBy { it.id }
                    .take(10)
                    .toList()
            }
            // remember(visibleGames) returns the same list until the games change, so this only
            // republishes on a real change, not on every recomposition.
            LaunchedEffect(sources) {
                dualScreenManager.setFloatingCoverSources(sources)
            }
            sources
        } else {
            floatingCoverSources
        }

        // Reads the setting rather than the resolved style.
        val isParticleAnimationEnabled = settingsState.backgroundStyle == BackgroundStyle.Particles
        // The platform card takes over the background video only when three things hold: the
        // platform browser is on screen on primary, the card background is shown, and the resolved
        // background is a video URI.
        val paneOwnsPlatformCardVideo = shouldPlatformCardOwnBackgroundVideo(
            platformBrowserVisible = effectiveScreenMode == HomeOnPrimary && settingsState.enablePlatformBrowser &&
                browsingLevelState == BrowsingLevel.Platforms,
            cardBackgroundVisible = settingsState.showPlatformBackground,
            backgroundIsVideo = backgroundStyle == BackgroundStyle.PlatformBackground &&
                isVideoBackgroundUri(backgroundImageUri)
        )
        val idleState = rememberIdleAnimationState()

        // True while the game options sheet or the platform media picker is open.
        val crossfadeSnapshotTarget = gameOptionsState != null || platformMediaPickerState?.isOpen == true
        // produceState restarts with its key and sets the value once its coroutine runs.
        // frozenBackdrop therefore starts false and catches up with crossfadeSnapshotTarget after
        // the composition that changed it has been applied.
        val frozenBackdrop by produceState(initialValue = false, key1 = crossfadeSnapshotTarget) {
            value = crossfadeSnapshotTarget
        }
        // Handed to MainContentBody; toImageBitmap below captures whatever this layer last held.
        val hostLayer = rememberGraphicsLayer()
        // Holds the captured backdrop while frozen and during the unfreeze fade, and is null
        // otherwise.
        val crossfadeSnapshotBitmap = remember { mutableStateOf<ImageBitmap?>(null) }
        val backdropSnapshotAlpha = remember { Animatable(1f) }

        // Freezing waits 96 ms, captures the layer and shows the snapshot fully opaque. Unfreezing
        // fades alpha to 0 over 300 ms, drops the bitmap, then resets alpha to 1 for the next
        // freeze. Toggling again cancels the running branch, and the new one starts from the
        // current alpha.
        LaunchedEffect(frozenBackdrop) {
            if (frozenBackdrop) {
                kotlinx.coroutines.delay(BACKDROP_SNAPSHOT_SETTLE_MS)
                crossfadeSnapshotBitmap.value = hostLayer.toImageBitmap()
                backdropSnapshotAlpha.snapTo(frozenBackdropSnapshotAlpha(frozen = true, crossfadeAlpha = 0f))
            } else {
                backdropSnapshotAlpha.animateTo(
                    targetValue = frozenBackdropSnapshotAlpha(frozen = false, crossfadeAlpha = 0f),
                    animationSpec = tween(BACKDROP_UNFREEZE_CROSSFADE_MS)
                )
                crossfadeSnapshotBitmap.value = null
                backdropSnapshotAlpha.snapTo(frozenBackdropSnapshotAlpha(frozen = false, crossfadeAlpha = 1f))
            }
        }
        // Reading the value here subscribes this composition, so a new or cleared capture
        // recomposes the body.
        val backdropSnapshotBitmap = crossfadeSnapshotBitmap.value

        // Each of these flags only ever goes from false to true and stays set while MainContent is
        // composed.
        var firstPlatformSettled by remember { mutableStateOf(false) }
        var firstCoverSettled by remember { mutableStateOf(false) }
        var dualLaunchSeen by remember { mutableStateOf(false) }
        // Home has settled once its first platform is loaded, and its first cover once that
        // platform's games are on screen. A launch from the dual screen is remembered for this start.
        if (!firstPlatformSettled && uiState.currentPlatformId != null && !uiState.isPlatformLoading) {
            firstPlatformSettled = true
        }
        // Requires the platform flag first, so the cover flag cannot be set before any platform
        // has loaded.
        if (firstPlatformSettled && !firstCoverSettled && uiState.games.any { !it.coverArtUri.isNullOrBlank() }) {
            firstCoverSettled = true
        }
        // Records that DualScreenManager reported a launched game at some point, even if the value
        // is later cleared.
        if (!dualLaunchSeen && dualScreenLaunchedGame != null) {
            dualLaunchSeen = true
        }

        // ── One-time setup ──
        LaunchedEffect(Unit) {
            // Unit keys make this and the other Unit-keyed effects below run once per entry into
            // composition.
            applyStartupRefresh(homeViewModel, settingsViewModel, scrapingViewModel, context)
        }
        // Rewarded-ad outcomes from the support page are shown as toasts.
        LaunchedEffect(Unit) {
            collectAdMessages(settingsViewModel, context)
        }
        val onboardingResolved = setupState.isOnboardingResolved
        val onboardingPhase = setupState.onboardingPhase
        // Re-runs only when onboarding resolution or phase changes, or when the first platform
        // settles. The full setupState and the flags are read at that moment.
        LaunchedEffect(onboardingResolved, onboardingPhase, firstPlatformSettled) {
            settingsViewModel.handleOnboarding(setupState, dualLaunchSeen, firstPlatformSettled)
        }
        LaunchedEffect(dualScreenLaunchedGame) {
            // Runs again for each new launched game value, including a change back to null,
            // passing both settle flags as they are at that moment.
            settingsViewModel.handleLaunchedGame(dualScreenLaunchedGame, firstCoverSettled, firstPlatformSettled)
        }
        LaunchedEffect(firstPlatformSettled) {
            // Runs on entry and again when firstPlatformSettled turns true; since the flag never
            // resets, this runs at most twice.
            settingsViewModel.handleDualLaunch(context, firstPlatformSettled)
        }
        LaunchedEffect(Unit) {
            settingsViewModel.handleDualSwap(context)
        }
        // Gives the setup coroutine a State that always holds the latest settingsState, so it does
        // not read the value captured when it launched.
        val setupSettingsState = rememberUpdatedState(settingsState)
        LaunchedEffect(Unit) {
            // MainContentSetup builds a function that is invoked with this effect's
            // CoroutineScope, so anything it launches in that scope is cancelled when MainContent
            // leaves composition.
            MainContentSetup(setupCoordinator, context, homeViewModel, settingsViewModel, scrapingViewModel, setupSettingsState)(this)
        }
        // The root is transparent for the system wallpaper style so whatever lies behind the
        // window shows through; every other style paints the theme background.
        val mainRootBackground =
            if (backgroundStyle is BackgroundStyle.SystemWallpaper) {
                Color.Transparent
            } else {
                MaterialTheme.colorScheme.background
            }
        // Only create HazeState when blur is enabled
        val reduceBlurEffects = settingsState.reduceBlurEffects
        // One haze state for the root and one for overlays, both null when blur is reduced.
        // Because the remember calls are conditional, turning blur back on creates fresh states.
        val rootHazeState = if (!reduceBlurEffects) rememberHazeStateForCurrentPlatform() else null
        val overlayHazeState = if (!reduceBlurEffects) rememberHazeStateForCurrentPlatform() else null

        // Background luminance sampling
        val luminanceState = rememberBackgroundLuminanceState()
        // True when the resolved background draws an image: a non-blank platform URI under
        // PlatformBackground, or a non-blank custom wallpaper under CustomWallpaper.
        val hasImageBackground = remember(
            settingsState.backgroundStyle,
            backgroundStyle,
            backgroundImageUri,
            settingsState.customWallpaperUri
        ) {
            (backgroundStyle == BackgroundStyle.PlatformBackground && !backgroundImageUri.isNullOrBlank()) ||
                (backgroundStyle == BackgroundStyle.CustomWallpaper && !settingsState.customWallpaperUri.isNullOrBlank())
        }
        // Keyed on whether a game URI exists, not on the URI itself. Moving between two game
        // backgrounds does not reset sampling; only adding or removing an image layer does.
        LaunchedEffect(hasImageBackground, effectiveGameBackgroundUri != null) {
            luminanceState.resetForVisibleLayers(
                hasBaseImage = hasImageBackground,
                hasOverlayImage = effectiveGameBackgroundUri != null
            )
        }

        // The barrel modifier wraps the whole surface, so it applies to the body and the support
        // popup alike.
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .crtBarrel(settingsState.effectiveCrtBarrel),
            color = mainRootBackground
        ) {
            // Receives every resolved value. crossfadeSnapshotBitmap is passed both as its current
            // value and as the state holder.
            MainContentBody(
                rootHazeState = rootHazeState,
                overlayHazeState = overlayHazeState,
                settingsViewModel = settingsViewModel,
                soundManager = soundManager,
                slideLayoutEditorSessionStore = slideLayoutEditorSessionStore,
                reduceBlurEffects = reduceBlurEffects,
                luminanceState = luminanceState,
                hasGameBackground = effectiveGameBackgroundUri != null,
                backgroundStyle = backgroundStyle,
                crossfadeSnapshotTarget = crossfadeSnapshotTarget,
                frozenBackdrop = frozenBackdrop,
                hostLayer = hostLayer,
                mainRootBackground = mainRootBackground,
                backgroundImageUri = backgroundImageUri,
                effectiveGameBackgroundUri = effectiveGameBackgroundUri,
                effectiveGameBackgroundMediaType = effectiveGameBackgroundMediaType,
                floatingCoverSources = floatingCoverSourcesToPublish,
                isParticleAnimationEnabled = isParticleAnimationEnabled,
                idleState = idleState,
                isBrowsingTransitionActive = isBrowsingTransitionActive,
                paneOwnsGameMediaVideo = paneOwnsGameMediaVideo,
                paneOwnsPlatformCardVideo = paneOwnsPlatformCardVideo,
                backdropSnapshotBitmap = backdropSnapshotBitmap,
                crossfadeSnapshotBitmap = crossfadeSnapshotBitmap,
                settingsState = settingsState,
                backdropSnapshotAlpha = backdropSnapshotAlpha,
                navController = navController,
                homeViewModel = homeViewModel,
                retroAchievementsOverlayViewModel = retroAchievementsOverlayViewModel,
                context = context,
                setupCoordinator = setupCoordinator,
                scope = scope,
                activityCallbacks = activityCallbacks,
                effectiveScreenMode = effectiveScreenMode,
                uiState = uiState,
                platformOptionsViewModel = platformOptionsViewModel,
                homeActionsFactory = homeActionsFactory,
                gameOptionsViewModel = gameOptionsViewModel,
                scrapingViewModel = scrapingViewModel,
                activePlatformId = activePlatformId,
                combinedSettingsState = combinedSettingsState,
                focusedAchievements = focusedAchievements,
                appEventBus = appEventBus,
                externalAppWidgetHostManager = externalAppWidgetHostManager,
                dualScreenManager = dualScreenManager,
                boardWidgetRegistry = boardWidgetRegistry,
                wallPlatformContentState = wallPlatformContentState,
                wallWidgetState = wallWidgetState,
                wallWidgetCallbacks = wallWidgetCallbacks,
                gameOptionsState = gameOptionsState,
                gameMediaScrapeState = gameMediaScrapeState,
                gameAchievementsOverlayState = gameAchievementsOverlayState,
                raInfoDialogOpen = raInfoDialogOpen,
                raLinkDialogState = raLinkDialogState,
                isRaConfigured = isRaConfigured,
                platformOptionsState = platformOptionsState,
                platformMediaPickerState = platformMediaPickerState,
                refreshingPlatformId = refreshingPlatformId,
                setupState = setupState,
                volumeState = volumeState,
                brightnessState = brightnessState,
                externalIndexCommand = externalIndexCommand,
                browsingLevel = browsingLevelState,
                browsingPlatformId = browsingPlatformId,
                userCollections = userCollections,
                collectionGameCounts = collectionGameCounts,
                collectionPreviewGames = collectionPreviewGames,
                selectedCollectionId = selectedCollectionId,
                selectedCollectionGames = selectedCollectionGames,
                platformPreviewGames = platformPreviewGames,
                platformLastPlayedGames = platformLastPlayedGames,
                platformGameCounts = platformGameCounts,
                effectiveAppearance = effectiveAppearance,
                confirmedLaunch = confirmedLaunch,
                pendingDisplayChoice = pendingDisplayChoice,
                isLaunchInFlight = isLaunchInFlight,
                isAnySettingsOpen = isAnySettingsOpen,
                dualScreenLaunchedGame = dualScreenLaunchedGame,
                dualScreenActiveGame = dualScreenActiveGame,
                externalWidgetBoardConfig = externalWidgetBoardConfig,
                firstPlatformSettled = firstPlatformSettled,
                autoUpdateResult = autoUpdateResult,
            )
            // The popup is composed over the body only while this flag is true.
            val showSupportPopup by settingsViewModel.showSupportPopup.collectAsState()
            // LocalSoundManager is provided here so SupportPopup can read the sound manager from
            // composition locals.
            if (showSupportPopup) CompositionLocalProvider(LocalSoundManager provides soundManager) {
                // Watching an ad needs an Activity; if the context does not resolve to one, the
                // tap does nothing. Dismissal goes through the view model, which owns the flag.
                SupportPopup(
                    watchAdsAvailable = settingsState.supportWatchAdsAvailable,
                    onSkip = {},
                    onKofi = { SupportLinks.open(context, "https://ko-fi.com/example") },
                    onWatchAds = { context.findActivity()?.let { settingsViewModel.watchSupportAd(it) } },
                    onDismiss = settingsViewModel::dismissSupportPopup,
                )
            }
        }
    }

}

/**
 * Publishes the game selected by [homeViewModel] into [DualScreenManager] only when [shouldPublish] is true.
 */
@Composable
fun DualScreenActiveGamePublisher(
    homeViewModel: HomeViewModel,
    games: List<GameTile>,
    platformId: String?,
    shouldPublish: () -> Boolean
) {
    val selectedIndex by homeViewModel.settledActiveGameIndex.collectAsState()
    // An index outside the list gives a null selectedGame rather than an exception.
    val selectedGame = remember(games, selectedIndex) { games.getOrNull(selectedIndex) }

    // The title and logo keys make a change to the selected tile's shown data publish again even
    // when the index and id stay the same. shouldPublish is called when the effect runs, so it
    // reflects the state at that moment.
    LaunchedEffect(platformId, selectedIndex, selectedGame?.id, selectedGame?.title, selectedGame?.logoUri) {
        if (shouldPublish()) {
            homeViewModel.updateActiveGameInDualScreenManager()
        }
    }
}

/**
 * Number of platforms prefetched on each side of the current one; 3 gives up to seven backgrounds.
 */
private const val PLATFORM_BACKGROUND_PREFETCH_RANGE = 3

/**
 * Example: PlatformBackground style, GlobalPlatformBackground fallback, useGlobalBackgroundForAll
 * true and a non-blank global URI returns false, since every platform shows that one image. With a
 * blank global URI it returns true.
 */
fun shouldPreloadAdjacentPlatformBackgrounds(
    backgroundStyle: BackgroundStyle,
    platformBackgroundFallback: PlatformBackgroundFallback,
    useGlobalBackgroundForAll: Boolean,
    globalPlatformBackgroundUri: String?
): Boolean {
    if (backgroundStyle != BackgroundStyle.PlatformBackground) return false
    val usesGlobalForEvery =
        platformBackgroundFallback == PlatformBackgroundFallback.GlobalPlatformBackground &&
            useGlobalBackgroundForAll &&
            !globalPlatformBackgroundUri.isNullOrBlank()
    return !usesGlobalForEvery
}

/**
 * The dialog cannot be dismissed: onDismiss does nothing, scrim taps are ignored and dismissible
 * is false. isVisible only changes the scrim alpha, 0.5 versus 0.25, and does not hide the dialog.
 */
@Composable
private fun SetupBlockingProgressOverlay(
    title: String,
    message: String? = null,
    isVisible: Boolean = false
) {
    val initialFocusRequester = remember { FocusRequester() }
    val animation = OverlayAnimation.CenterScale()
    val bgCornerRadius = dimensionResource(R.dimen.app_drawer_dialog_corner_radius)
    val bgTonalElevation = dimensionResource(R.dimen.app_drawer_dialog_tonal_elevation)

    GamepadOverlayShell(
        onDismiss = {},
        initialFocusRequester = initialFocusRequester,
        animation = animation,
        scrimAlphaOverride = { if (isVisible) 0.5f else 0.25f },
        dismissOnScrimTap = false,
        cornerRadius = bgCornerRadius,
        tonalElevation = bgTonalElevation,
        dismissible = false
    ) {
        Column(
            modifier = Modifier.padding(dimensionResource(R.dimen.app_drawer_dialog_padding)),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(
                dimensionResource(R.dimen.app_drawer_dialog_spacing)
            )
        ) {
            CircularProgressIndicator()
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium
            )
            // With no message, only the spinner and the title are shown.
            if (message != null) {
                Text(
                    text = message,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}

/**
 * With Home on primary, the locally browsed platform wins over HomeViewModel's current one. With
 * Home on secondary, the id synced through DualScreenManager comes first. Example: HomeOnSecondary
 * with synced null, browsing "p1" and current "p2" gives "p1".
 */
fun resolveMainContentEffectivePlatformId(
    activeScreenMode: DualScreenManager.SwapConfig,
    syncedActivePlatformId: String?,
    browsingPlatformId: String?,
    homeCurrentPlatformId: String?
): String? = when (activeScreenMode) {
    HomeOnPrimary -> browsingPlatformId ?: homeCurrentPlatformId
    HomeOnSecondary ->
        syncedActivePlatformId ?: browsingPlatformId ?: homeCurrentPlatformId
}

/**
 * There is no cross-fallback: HomeOnSecondary with a null dualScreenUri returns null even when
 * homeViewModelUri is set.
 */
internal fun resolveMainContentGameMediaBackgroundUri(
    activeScreenMode: DualScreenManager.SwapConfig,
    homeViewModelUri: String?,
    dualScreenUri: String?
): String? = when (activeScreenMode) {
    HomeOnPrimary -> homeViewModelUri
    HomeOnSecondary -> dualScreenUri
}

/**
 * Takes the same branch as the URI resolver, so the URI and its media type always come from the
 * same source.
 */
internal fun resolveMainContentGameMediaBackgroundType(
    activeScreenMode: DualScreenManager.SwapConfig,
    homeViewModelType: BackgroundMediaType?,
    dualScreenType: BackgroundMediaType?
): BackgroundMediaType? = when (activeScreenMode) {
    HomeOnPrimary -> homeViewModelType
    HomeOnSecondary -> dualScreenType
}

/** Dual-screen state is published only while Home is on the primary display. */
internal fun shouldMainContentPublishDualScreenState(activeScreenMode: DualScreenManager.SwapConfig): Boolean =
    activeScreenMode == HomeOnPrimary

/** Alpha of the frozen backdrop snapshot: opaque while frozen, otherwise the crossfade value. */
internal fun frozenBackdropSnapshotAlpha(frozen: Boolean, crossfadeAlpha: Float): Float =
    if (frozen) 1f else crossfadeAlpha

/**
 * Delay after freezing before hostLayer is captured.
 */
private const val BACKDROP_SNAPSHOT_SETTLE_MS = 96L
/**
 * Length of the fade from the snapshot back to the live backdrop.
 */
private const val BACKDROP_UNFREEZE_CROSSFADE_MS = 300
