package com.obnelia.launcher.ui

import androidx.compose.runtime.Composable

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
import com.obnelia.launcher.ui.secondary.ScreenConfig
import com.obnelia.launcher.ui.secondary.WallWidgetCallbacks
import com.obnelia.launcher.ui.secondary.WallWidgetState
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardConfig
import com.obnelia.launcher.ui.secondary.widgets.board.BoardWidgetRegistry

/**
 * One side of the screen swap: builds the swap content from the main screen's state and shows
 * it for [mode] (home on this display, or the widgets screen when home is on the other one).
 */
@Suppress("LongParameterList")
@Composable
internal fun DualScreenSwapContent(
    mode: DualScreenManager.SwapConfig,
    homeViewModel: HomeViewModel,
    platformOptionsViewModel: PlatformOptionsViewModel,
    activityCallbacks: ActivityCallbacks,
    homeActionsFactory: HomeActionsFactory,
    settingsViewModel: SettingsViewModel,
    gameOptionsViewModel: GameOptionsViewModel,
    retroAchievementsOverlayViewModel: RetroAchievementsOverlayViewModel,
    scrapingViewModel: ScrapingViewModel,
    activePlatformId: androidx.compose.runtime.State<String>,
    settingsState: androidx.compose.runtime.State<SettingsUiState>,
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
    homeState: androidx.compose.runtime.State<HomeUiState>,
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
    dualScreenLinkConfigState: androidx.compose.runtime.State<ScreenConfig>,
    externalWidgetBoardConfig: androidx.compose.runtime.State<ExternalWidgetBoardConfig?>,
) {
    MainContentSwapLambda(
        homeViewModel,
        platformOptionsViewModel,
        activityCallbacks,
        homeActionsFactory,
        settingsViewModel,
        gameOptionsViewModel,
        retroAchievementsOverlayViewModel,
        scrapingViewModel,
        activePlatformId,
        settingsState,
        navController,
        soundManager,
        combinedSettingsState,
        focusedAchievements,
        appEventBus,
        idleAnimationState,
        externalAppWidgetHostManager,
        dualScreenManager,
        boardWidgetRegistry,
        wallPlatformState,
        wallWidgetState,
        wallWidgetCallbacks,
        homeState,
        gameOptionsState,
        gameMediaScrapeState,
        gameAchievementsOverlayState,
        raInfoDialogOpen,
        raLinkDialogState,
        isRaConfigured,
        platformOptionsState,
        platformMediaPickerState,
        refreshingPlatformId,
        setupState,
        volumeState,
        brightnessState,
        externalIndexCommand,
        browsingLevel,
        browsingPlatformId,
        userCollections,
        collectionGameCounts,
        collectionPreviewGames,
        selectedCollectionId,
        selectedCollectionGames,
        platformPreviewGames,
        platformLastPlayedGames,
        platformGameCounts,
        effectiveAppearance,
        confirmedLaunch,
        pendingDisplayChoice,
        isLaunchInFlight,
        isAnySettingsOpen,
        dualScreenLaunchedGame,
        dualScreenActiveGame,
        filteredGameBackgroundUri,
        dualScreenLinkConfigState,
        externalWidgetBoardConfig,
    )(mode)
}
