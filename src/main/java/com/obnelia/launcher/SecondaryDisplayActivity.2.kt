package com.obnelia.launcher

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.domain.theme.AppearanceSource
import com.obnelia.launcher.domain.theme.EffectivePlatformAppearance
import com.obnelia.launcher.domain.theme.ResolvedAsset
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.navigation.AppRoute
import com.obnelia.launcher.support.isVideoBackgroundUri
import com.obnelia.launcher.ui.home.BrowsingLevel
import com.obnelia.launcher.ui.home.DisplayPreferenceDialog
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.HomeUiState
import com.obnelia.launcher.ui.home.IdleAnimationState
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.computePauseBackgroundAnimations
import com.obnelia.launcher.ui.home.shouldPlatformCardOwnBackgroundVideo
import com.obnelia.launcher.ui.home.background.AnimatedBackground
import com.obnelia.launcher.ui.home.background.BackgroundLuminanceState
import com.obnelia.launcher.ui.home.background.BackgroundStyle
import com.obnelia.launcher.ui.home.background.DisplayBackgroundConfig
import com.obnelia.launcher.ui.home.background.FloatingCoverSource
import com.obnelia.launcher.ui.home.background.PlatformBackgroundFallback
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.PendingDisplayChoice
import com.obnelia.launcher.ui.home.viewmodels.ScrapingViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import com.obnelia.launcher.ui.settings.SettingsScreen
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource

/**
 * Upper bound on floating covers shown on the secondary display. It applies both to the locally
 * built list and to the list received from the manager.
 */
private const val SECONDARY_MAX_FLOATING_COVERS = 5

/**
 * Shows the display-preference dialog for a pending launch on the secondary screen. It renders
 * nothing while no choice is pending.
 */
@Composable
internal fun SecondaryDisplayPreferenceOverlay(
    choice: PendingDisplayChoice?,
    model: HomeViewModel
) {
    // The sound manager is read before the early return, so dismissing can resume music without
    // any other lookup.
    val manager = LocalSoundManager.current
    if (choice == null) {
        return
    }
    val platformName = choice.platformName
    val onConfirm: (DisplayPreference, Boolean) -> Unit = { preference, z2 ->
        model.confirmDisplayChoiceAndLaunch(choice, preference, z2)
    }
    // Dismissing drops the pending choice without launching, then resumes background music.
    val onDismiss: () -> Unit = {
        model.clearPendingDisplayChoice()
        manager.resumeBackgroundMusic()
    }
    DisplayPreferenceDialog(
        platformName = platformName,
        onConfirm = onConfirm,
        onDismiss = onDismiss
    )
}

/**
 * Settings hosted on the secondary screen. Platform settings and theme editor navigation are
 * no-ops here, and the header is hidden.
 */
@Composable
internal fun SecondaryDisplaySettings(
    model: SettingsViewModel,
    model1: HomeViewModel,
    model2: ScrapingViewModel,
    state: SettingsUiState,
    function: () -> Unit,
    function1: () -> Unit
) {
    val platforms = state.platforms
    val romCounts = state.romCounts
    SettingsScreen(
        viewModel = model,
        homeViewModel = model1,
        scrapingViewModel = model2,
        platforms = platforms,
        romCounts = romCounts,
        onNavigateBack = function,
        onNavigateToPlatformSettings = {},
        onNavigateToImport = function1,
        onNavigateToThemeEditor = {},
        showHeader = false
    )
}

@Composable
internal fun SecondaryBackdrop(
    model: HomeViewModel,
    manager: DualScreenManager,
    state: SettingsUiState,
    config: DisplayBackgroundConfig,
    config1: DualScreenManager.SwapConfig,
    route: String?,
    hazeState: HazeState?,
    idleAnimationState: IdleAnimationState,
    paused: State<Boolean>,
    overlayVisible: State<Boolean>,
    luminanceState: BackgroundLuminanceState
) {
    val uiState = model.homeUiState.collectAsState()
    val browsingLevelState = model.browsingLevel.collectAsState()
    val selectedCollectionIdState = model.selectedCollectionId.collectAsState()
    val selectedCollectionGamesState = model.selectedCollectionGames.collectAsState()
    val effectivePlatformAppearanceState = model.effectiveAppearance.collectAsState()

    val activePlatformIdState = manager.activePlatformId.collectAsState()
    val secondaryGameBackgroundState = manager.secondaryGameBackground.collectAsState()
    val secondaryGameBackgroundUri = secondaryGameBackgroundState.value?.uri
    val secondaryGameBackgroundMediaType =
        secondaryGameBackgroundState.value?.mediaType

    // The platform active on the dual-screen manager takes precedence over the home screen's own
    // current platform.
    val currentPlatformId =
        activePlatformIdState.value ?: uiState.value.currentPlatformId

    val style = config.style
    val customWallpaperUri = config.customWallpaperUri
    val useGlobalBackgroundForAll = state.useGlobalBackgroundForAll
    val globalPlatformBackgroundUri =
        state.globalPlatformBackgroundUri
    val platformBackgroundFallback = state.platformBackgroundFallback
    val platforms = state.platforms
    val effectivePlatformAppearance = effectivePlatformAppearanceState.value

    // Recomputed only when one of these keys changes. A field read from state that is not listed
    // here will not refresh the URI.
    val platformBackgroundUri: String? =
        remember(
            style,
            useGlobalBackgroundForAll,
            globalPlatformBackgroundUri,
            platformBackgroundFallback,
            currentPlatformId,
            platforms,
            effectivePlatformAppearance
        ) {
            resolveSecondaryPlatformBackgroundUri(
                config.style,
                state,
                currentPlatformId,
                effectivePlatformAppearance
            )
        }

    val level = browsingLevelState.value
    val selectedCollectionId = selectedCollectionIdState.value
    val gameTiles = selectedCollectionGamesState.value

    val floatingCoverSources =
        rememberSecondaryFloatingCoverSources(
            manager,
            config1,
            route,
            level,
            uiState.value,
            selectedCollectionId,
            gameTiles
        )

    // Only when home is on the secondary screen does this side build the cover list, so only then
    // is it published to the manager for the other display.
    if (config1 == DualScreenManager.SwapConfig.HomeOnSecondary) {
        LaunchedEffect(floatingCoverSources) {
            manager.setFloatingCoverSources(floatingCoverSources)
        }
    }

    val isParticleStyle =
        config.style == BackgroundStyle.Particles
    // Decides whether the platform card, rather than this backdrop, plays the background video.
    // That needs the platform browser shown here at platform level with a video platform
    // background.
    val shouldPlatformCardOwnBackgroundVideo =
        shouldPlatformCardOwnBackgroundVideo(
            isPlatformBrowserOnSecondary =
                (config1 ==
                        DualScreenManager.SwapConfig.HomeOnSecondary
                        && state.enablePlatformBrowser
                        && browsingLevelState.value ==
                        BrowsingLevel.Platforms),
            showPlatformBackground = state.showPlatformBackground,
            shouldOwnPlatformBackgroundVideo =
                config.style == BackgroundStyle.PlatformBackground &&
                        isVideoBackgroundUri(platformBackgroundUri)
        )

    val hasBaseImageBackground =
        remember(style, platformBackgroundUri, customWallpaperUri) {
            when (style) {
                BackgroundStyle.PlatformBackground ->
                    !platformBackgroundUri.isNullOrBlank()
                BackgroundStyle.CustomWallpaper ->
                    !customWallpaperUri.isNullOrBlank()
                else -> false
            }
        }
    val hasOverlayImageBackground = secondaryGameBackgroundUri != null
    // Luminance is reset whenever an image layer appears or disappears, so stale readings from a
    // removed layer are not kept.
    LaunchedEffect(
        hasBaseImageBackground,
        hasOverlayImageBackground
    ) {
        luminanceState.resetForVisibleLayers(
            hasBaseImageLayer = hasBaseImageBackground,
            hasOverlayImageLayer = hasOverlayImageBackground
        )
    }

    val baseModifier: Modifier =
        Modifier.fillMaxSize()
    // The backdrop becomes a blur source only when a haze state is supplied.
    val sourceModifier: Modifier =
        if (hazeState != null) {
            baseModifier.hazeSource(hazeState)
        } else {
            baseModifier
        }

    val backgroundBlurEnabled = state.backgroundBlurEnabled
    val backgroundBlurRadiusDp = state.backgroundBlurRadiusDp
    val backgroundBlurTargets = state.backgroundBlurTargets
    val backgroundDimmingEnabled = state.backgroundDimmingEnabled
    val backgroundDimmingAmount = state.backgroundDimmingAmount
    val backgroundDimmingTargets =
        state.backgroundDimmingTargets

    AnimatedBackground(
        style = config.style,
        modifier = sourceModifier,
        platformBackgroundUri = platformBackgroundUri,
        customWallpaperUri = config.customWallpaperUri,
        gameBackgroundUri = secondaryGameBackgroundUri,
        gameBackgroundMediaType = secondaryGameBackgroundMediaType,
        backgroundBlurEnabled = backgroundBlurEnabled,
        backgroundBlurRadiusDp = backgroundBlurRadiusDp,
        backgroundBlurTargets = backgroundBlurTargets,
        backgroundDimmingEnabled = backgroundDimmingEnabled,
        backgroundDimmingAmount = backgroundDimmingAmount,
        backgroundDimmingTargets = backgroundDimmingTargets,
        floatingCoverSources = floatingCoverSources,
        enableParticleSystem = isParticleStyle,
        suppressFloatingCoverAnimations = {
            computePauseBackgroundAnimations(
                pauseGameMusicOnLaunch = false,
                idleAnimationIsSuspended = idleAnimationState.isSuspended(),
                isPaused = paused.value
            )
        },
        isAmbienceReactive = { overlayVisible.value },
        suppressPlatformCardBackgroundVideo = shouldPlatformCardOwnBackgroundVideo,
        onBaseImageLuminanceChanged = luminanceState::setBaseImageLuminance,
        onOverlayImageLuminanceChanged =
            luminanceState::setOverlayImageLuminance
    )
}

/**
 * Order of precedence: a forced global background, then a theme-sourced asset, then the platform's
 * own image, then the global URI. The result can still be null. Any style other than
 * PlatformBackground gets null.
 */
private fun resolveSecondaryPlatformBackgroundUri(
    style: BackgroundStyle,
    settingsState: SettingsUiState,
    effectivePlatformId: String,
    effectiveAppearance: Map<String, EffectivePlatformAppearance>
): String? {
    val areEqual = style == BackgroundStyle.PlatformBackground
    if (!areEqual) {
        return null
    }

    val appearance = effectiveAppearance[effectivePlatformId]
    val background: ResolvedAsset? = appearance?.background
    // A global background forced for all platforms overrides even a theme asset, but only if a
    // global URI is set.
    if (settingsState.platformBackgroundFallback ==
        PlatformBackgroundFallback.GlobalPlatformBackground &&
        settingsState.useGlobalBackgroundForAll &&
        settingsState.globalPlatformBackgroundUri != null
    ) {
        return settingsState.globalPlatformBackgroundUri
    }
    // Only theme-sourced backgrounds are taken at this step. Other sources fall through to the
    // platform's own image.
    if (background != null && background.source is AppearanceSource.Theme) {
        return background.uri
    }

    val details =
        settingsState.platforms
            .firstOrNull { it.platform.id == effectivePlatformId }
    if (details != null) {
        val platform: Platform? = details.platform
        if (platform != null) {
            val backgroundImageUri = platform.backgroundImageUri
            if (backgroundImageUri != null) {
                return backgroundImageUri
            }
        }
    }

    return settingsState.globalPlatformBackgroundUri
}

@Composable
private fun rememberSecondaryFloatingCoverSources(
    manager: DualScreenManager,
    config: DualScreenManager.SwapConfig,
    route: String?,
    level: BrowsingLevel,
    state: HomeUiState,
    selectedCollectionId: String?,
    gameTiles: List<GameTile>
): List<FloatingCoverSource> {
    // Collected before branching so the subscription is the same whichever swap config is active.
    val floatingCoverSourcesState = manager.floatingCoverSources.collectAsState()
    // With home on the primary screen, covers are the ones the manager received from that screen,
    // capped to the local maximum.
    if (config == DualScreenManager.SwapConfig.HomeOnPrimary) {
        val list1: List<FloatingCoverSource> = floatingCoverSourcesState.value
        return remember(list1) { list1.take(SECONDARY_MAX_FLOATING_COVERS) }
    }

    val currentPlatformId = state.currentPlatformId
    val games = state.games
    val showAppDrawer = state.showAppDrawer
    val list2: List<GameTile> = remember(
        route,
        level,
        selectedCollectionId, currentPlatformId, games, gameTiles, showAppDrawer
    ) {
        // Covers show only on the home route at games level with the app drawer closed. In every
        // other case the list is empty.
        val isHomeRoute = route == AppRoute.Home.route
        // Inside an opened collection the covers come from the collection's games
        val collectionsSelected =
            currentPlatformId == "collections_platform" && selectedCollectionId != null
        when {
            !isHomeRoute -> emptyList()
            showAppDrawer -> emptyList()
            level != BrowsingLevel.Games -> emptyList()
            !collectionsSelected -> games
            else -> gameTiles
        }
    }

    // Tiles with a null or blank cover URI are dropped. The id is "platform:game", so a tile with
    // no platform and id 42 becomes "unknown:42". Duplicates are removed before capping, so up to
    // five distinct covers remain, and the lazy sequence stops once five are found.
    val list3: List<FloatingCoverSource> = remember(list2) {
        list2.asSequence()
            .mapNotNull { game ->
                var coverArtUri = game.coverArtUri
                if (coverArtUri != null) {
                    if (coverArtUri.isBlank()) {
                        coverArtUri = null
                    }
                    if (coverArtUri != null) {
                        FloatingCoverSource(
                            "${game.platformId ?: "unknown"}:${game.id}",
                            coverArtUri
                        )
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
            .distinctBy { it.id }
            .take(SECONDARY_MAX_FLOATING_COVERS)
            .toList()
    }
    return list3
}
