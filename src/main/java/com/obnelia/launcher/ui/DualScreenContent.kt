/*
 * Composes the primary display's content for a dual-screen setup from state and view models that
 * the caller supplies. It starts collecting the physical screen link config. It feeds
 * DualScreenActiveGamePublisher with the current game list and platform id from homeState. It then
 * hands control to ScreenSwapAnimatedContent, which calls DualScreenSwapContent with a swap mode.
 * Apart from the collected config and the remembered publish check, every argument reaches
 * DualScreenSwapContent unchanged, so this function holds no state of its own beyond those two.
 */
package com.obnelia.launcher.ui

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.domain.theme.EffectivePlatformAppearance
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.managers.ExternalAppWidgetHostManager
import com.obnelia.launcher.managers.SetupState
import com.obnelia.launcher.ui.dualscreen.ScreenSwapAnimatedContent
import com.obnelia.launcher.ui.home.ActivityCallbacks
import com.obnelia.launcher.ui.home.BrightnessState
import com.obnelia.launcher.ui.home.BrowsingLevel
import com.obnelia.launcher.ui.home.FocusedGameAchievements
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.HomeActionsFactory
import com.obnelia.launcher.ui.home.HomeUiState
import com.obnelia.launcher.ui.home.IdleAnimationState
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.VolumeState
import com.obnelia.launcher.ui.home.WallPlatformContentState
import com.obnelia.launcher.ui.home.browse.ExternalIndexCommand
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import com.obnelia.launcher.ui.home.gameoptions.mediascrape.GameMediaScrapePickerState
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaPickerState
import com.obnelia.launcher.ui.home.platformoptions.PlatformOptionsUiState
import com.obnelia.launcher.ui.home.retroachievements.GameAchievementsOverlayUiState
import com.obnelia.launcher.ui.home.retroachievements.RaLinkDialogUiState
import com.obnelia.launcher.ui.home.viewmodels.ConfirmedLaunch
import com.obnelia.launcher.ui.home.viewmodels.GameOptionsViewModel
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.PendingDisplayChoice
import com.obnelia.launcher.ui.home.viewmodels.PlatformOptionsViewModel
import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel
import com.obnelia.launcher.ui.home.viewmodels.ScrapingViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import com.obnelia.launcher.ui.secondary.WallWidgetCallbacks
import com.obnelia.launcher.ui.secondary.WallWidgetState
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardConfig
import com.obnelia.launcher.ui.secondary.widgets.board.BoardWidgetRegistry

/**
 * Wires the dual-screen wall + link/swap-content: publishes state + picks the single
 * [effectiveScreenMode]-live [ScreenSwapAnimatedContent] (whose content slot is
 * [DualScreenSwapContent]).
 */
@androidx.compose.runtime.Composable
internal fun DualScreenContent(
    settingsViewModel: SettingsViewModel,
    homeViewModel: HomeViewModel,
    effectiveScreenMode: DualScreenManager.SwapConfig,
    homeState: androidx.compose.runtime.State<HomeUiState>,
    settingsState: androidx.compose.runtime.State<SettingsUiState>,
    platformOptionsViewModel: PlatformOptionsViewModel,
    activityCallbacks: ActivityCallbacks,
    homeActionsFactory: HomeActionsFactory,
    gameOptionsViewModel: GameOptionsViewModel,
    retroAchievementsOverlayViewModel: RetroAchievementsOverlayViewModel,
    scrapingViewModel: ScrapingViewModel,
    activePlatformId: androidx.compose.runtime.State<String>,
    navController: androidx.navigation.NavHostController,
    soundManager: SoundManager,
    combinedSettingsState: SettingsUiState,
    focusedAchievements: androidx.compose.runtime.State<FocusedGameAchievements>,
    appEventBus: AppEventBus,
    idleAnimationState: IdleAnimationState,
    externalAppWidgetHostManager: ExternalAppWidgetHostManager,
    dualScreenManager: DualScreenManager,
    boardWidgetRegistry: BoardWidgetRegistry,
    wallPlatformState: WallPlatformContentState?,
    wallWidgetState: WallWidgetState,
    wallWidgetCallbacks: WallWidgetCallbacks,
    gameOptionsState: androidx.compose.runtime.State<GameOptionsUiState?>,
    gameMediaScrapeState: androidx.compose.runtime.State<GameMediaScrapePickerState>,
    gameAchievementsOverlayState: androidx.compose.runtime.State<GameAchievementsOverlayUiState?>,
    raInfoDialogOpen: androidx.compose.runtime.State<Boolean>,
    raLinkDialogState: androidx.compose.runtime.State<RaLinkDialogUiState?>,
    isRaConfigured: androidx.compose.runtime.State<Boolean>,
    platformOptionsState: androidx.compose.runtime.State<PlatformOptionsUiState?>,
    platformMediaPickerState: androidx.compose.runtime.State<PlatformMediaPickerState?>,
    refreshingPlatformId: androidx.compose.runtime.State<String>,
    setupState: androidx.compose.runtime.State<SetupState>,
    volumeState: androidx.compose.runtime.State<VolumeState>,
    brightnessState: androidx.compose.runtime.State<BrightnessState>,
    externalIndexCommand: androidx.compose.runtime.State<ExternalIndexCommand>,
    browsingLevel: androidx.compose.runtime.State<BrowsingLevel>,
    browsingPlatformId: androidx.compose.runtime.State<String>,
    userCollections: androidx.compose.runtime.State<List<UserCollection>>,
    collectionGameCounts: androidx.compose.runtime.State<Map<String, Int>>,
    collectionPreviewGames: androidx.compose.runtime.State<Map<String, List<GameTile>>>,
    selectedCollectionId: androidx.compose.runtime.State<String>,
    selectedCollectionGames: androidx.compose.runtime.State<List<GameTile>>,
    platformPreviewGames: androidx.compose.runtime.State<Map<String, List<GameTile>>>,
    platformLastPlayedGames: androidx.compose.runtime.State<Map<String, GameTile>>,
    platformGameCounts: androidx.compose.runtime.State<Map<String, Int>>,
    effectiveAppearance: androidx.compose.runtime.State<Map<String, EffectivePlatformAppearance>>,
    confirmedLaunch: androidx.compose.runtime.State<ConfirmedLaunch?>,
    pendingDisplayChoice: androidx.compose.runtime.State<PendingDisplayChoice?>,
    isLaunchInFlight: androidx.compose.runtime.State<Boolean>,
    isAnySettingsOpen: androidx.compose.runtime.State<Boolean>,
    dualScreenLaunchedGame: androidx.compose.runtime.State<DualScreenManager.GameInfo?>,
    dualScreenActiveGame: androidx.compose.runtime.State<DualScreenManager.GameInfo?>,
    filteredGameBackgroundUri: String?,
    externalWidgetBoardConfig: androidx.compose.runtime.State<ExternalWidgetBoardConfig?>,
) {
    // collectAsState with no initial value is only available on a StateFlow, so
    // physicalScreenConfig is one, and its current value is the first value read. The subscription
    // lasts as long as this composable stays composed. It is made here, above the animated
    // container, so the content lambda receives the same State holder whatever mode it is composed
    // for, instead of starting its own collection. Each emission recomposes the readers of this
    // State, and those readers sit inside DualScreenSwapContent, not in this function.
    val dualScreenLinkConfigState = settingsViewModel.physicalScreenConfig.collectAsState()
    // Reading homeState.value here subscribes this function to homeState, so any change to the
    // home state recomposes it and passes the latest games and currentPlatformId again. The
    // publish check is remembered with effectiveScreenMode as the key. The same lambda instance is
    // kept while the mode stays the same, and a new one that captures the new mode is built when
    // it changes. Without the key, the lambda would keep testing the mode it first captured. The
    // lambda calls shouldMainContentPublishDualScreenState each time it is invoked, so the
    // decision is made when the publisher asks, not during composition.
    DualScreenActiveGamePublisher(
        homeViewModel,
        homeState.value.games,
        homeState.value.currentPlatformId,
        remember(effectiveScreenMode) { { shouldMainContentPublishDualScreenState(effectiveScreenMode) } },
    )
    // settingsState.value is read here, so a change to screenSwapAnimationStyle also recomposes
    // this function. The content slot receives mode from the container and forwards that value
    // rather than effectiveScreenMode, so what DualScreenSwapContent lays out follows the mode the
    // container supplies for that slot. Arguments typed as Compose State are forwarded without
    // being read here, apart from homeState and settingsState, so their values are read only
    // inside DualScreenSwapContent. host is fixed to DisplayHost.Primary.
    ScreenSwapAnimatedContent(
        targetState = effectiveScreenMode,
        style = settingsState.value.screenSwapAnimationStyle,
        host = DualScreenManager.DisplayHost.Primary,
        content = { mode ->
            DualScreenSwapContent(
                mode = mode,
                homeViewModel = homeViewModel,
                platformOptionsViewModel = platformOptionsViewModel,
                activityCallbacks = activityCallbacks,
                homeActionsFactory = homeActionsFactory,
                settingsViewModel = settingsViewModel,
                gameOptionsViewModel = gameOptionsViewModel,
                retroAchievementsOverlayViewModel = retroAchievementsOverlayViewModel,
                scrapingViewModel = scrapingViewModel,
                activePlatformId = activePlatformId,
                settingsState = settingsState,
                navController = navController,
                soundManager = soundManager,
                combinedSettingsState = combinedSettingsState,
                focusedAchievements = focusedAchievements,
                appEventBus = appEventBus,
                idleAnimationState = idleAnimationState,
                externalAppWidgetHostManager = externalAppWidgetHostManager,
                dualScreenManager = dualScreenManager,
                boardWidgetRegistry = boardWidgetRegistry,
                wallPlatformState = wallPlatformState,
                wallWidgetState = wallWidgetState,
                wallWidgetCallbacks = wallWidgetCallbacks,
                homeState = homeState,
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
                browsingLevel = browsingLevel,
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
                filteredGameBackgroundUri = filteredGameBackgroundUri,
                dualScreenLinkConfigState = dualScreenLinkConfigState,
                externalWidgetBoardConfig = externalWidgetBoardConfig,
            )
        },
    )
}
