package com.obnelia.launcher.ui.secondary

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.SecondaryBackdrop
import com.obnelia.launcher.SecondaryDisplayPreferenceOverlay
import com.obnelia.launcher.SecondaryDisplaySettings
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.managers.ExternalAppWidgetHostManager
import com.obnelia.launcher.managers.ExternalWidgetPickerLauncher
import com.obnelia.launcher.managers.MainScreenMirrorManager
import com.obnelia.launcher.managers.canInteractWithHome
import com.obnelia.launcher.navigation.AppRoute
import com.obnelia.launcher.ui.HomeViewModelBrowseHandler
import com.obnelia.launcher.ui.HomeViewModelFunction
import com.obnelia.launcher.ui.HomeViewModelLaunchFailedHandler
import com.obnelia.launcher.ui.HomeViewModelPairFunction
import com.obnelia.launcher.ui.LocalIsSecondaryDisplay
import com.obnelia.launcher.ui.PlatformOptionsViewModelCallbacks
import com.obnelia.launcher.ui.components.ControllerPromptPreferences
import com.obnelia.launcher.ui.components.LocalControllerPromptPreferences
import com.obnelia.launcher.ui.dualscreen.ScreenSwapAnimatedContent
import com.obnelia.launcher.ui.home.BrowsingLevel
import com.obnelia.launcher.ui.home.CollectionsState
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.HomeActionsFactory
import com.obnelia.launcher.ui.home.HomeScreen
import com.obnelia.launcher.ui.home.HomeUiState
import com.obnelia.launcher.ui.home.SecondaryActivityCallbacks
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.WallConfirmedLaunch
import com.obnelia.launcher.ui.home.background.DisplayBackgroundConfig
import com.obnelia.launcher.ui.home.buildWallPlatformContentState
import com.obnelia.launcher.ui.home.background.rememberBackgroundLuminanceState
import com.obnelia.launcher.ui.home.rememberIdleAnimationState
import com.obnelia.launcher.ui.home.resolveWallViewContext
import com.obnelia.launcher.ui.home.retroachievements.GameAchievementsOverlayUiState
import com.obnelia.launcher.ui.home.retroachievements.RaLinkDialogUiState
import com.obnelia.launcher.ui.home.retroachievements.RetroAchievementsOverlayHost
import com.obnelia.launcher.ui.home.viewmodels.ConfirmedLaunch
import com.obnelia.launcher.ui.home.viewmodels.GameOptionsViewModel
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.PendingDisplayChoice
import com.obnelia.launcher.ui.home.viewmodels.PlatformOptionsViewModel
import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel
import com.obnelia.launcher.ui.home.viewmodels.ScrapingViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import com.obnelia.launcher.ui.screens.PhysicalSecondaryViewModel
import com.obnelia.launcher.ui.screens.WidgetsScreen
import com.obnelia.launcher.ui.secondary.widgets.WidgetBoardSlotAssignment
import com.obnelia.launcher.ui.secondary.widgets.board.BoardWidgetRegistry
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

/** The app-wide managers the secondary home reads; the view models come from the activity. */
@EntryPoint
@InstallIn(SingletonComponent::class)
internal interface SecondaryHomeEntryPoint {
    fun dualScreenManager(): DualScreenManager
    fun boardWidgetRegistry(): BoardWidgetRegistry
    fun externalAppWidgetHostManager(): ExternalAppWidgetHostManager
    fun soundManager(): SoundManager
    fun mainScreenMirrorManager(): MainScreenMirrorManager
    fun appEventBus(): AppEventBus
}

/**
 * Home of the physical secondary display: the shared backdrop, the home screen while home is
 * swapped onto this display, else the widget pages of the physical screen configuration (or the
 * settings hosted there), the RetroAchievements overlays opened from
 * the wall, and the launch display prompt on top. The view models are the hosting activity's own
 * instances; the home actions are the factory's secondary set over them.
 */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
@Composable
internal fun SecondaryHomeScreen(
    settings: SettingsUiState,
    backgroundConfig: DisplayBackgroundConfig,
    isHomeLoading: Boolean,
    slideTransitionActive: Boolean,
    paneOwnsGameMediaVideo: Boolean,
    activeScreenMode: DualScreenManager.SwapConfig,
    hasSecondaryGameBackground: Boolean,
    homeUiState: HomeUiState,
    confirmedLaunch: ConfirmedLaunch?,
    launchInFlight: Boolean,
    browsingLevel: BrowsingLevel,
    achievementsOverlayState: GameAchievementsOverlayUiState?,
    selectedCollectionId: String?,
    selectedCollectionGames: List<GameTile>,
    pendingDisplayChoice: PendingDisplayChoice?,
    raInfoDialogOpen: Boolean,
    raLinkDialogState: RaLinkDialogUiState?,
    homeActionsFactory: HomeActionsFactory,
    onResolveBeforeLaunch: (GameTile, Rect?) -> Unit,
    onExecuteLaunch: (GameTile, Int) -> Unit,
    onRestartApp: () -> Unit,
    externalWidgetPickerLauncher: ExternalWidgetPickerLauncher,
) {
    val context = LocalContext.current
    val entryPoint = remember(context) {
        EntryPointAccessors.fromApplication(context.applicationContext, SecondaryHomeEntryPoint::class.java)
    }
    val homeViewModel: HomeViewModel = viewModel()
    val settingsViewModel: SettingsViewModel = viewModel()
    val scrapingViewModel: ScrapingViewModel = viewModel()
    val gameOptionsViewModel: GameOptionsViewModel = viewModel()
    val retroAchievementsOverlayViewModel: RetroAchievementsOverlayViewModel = viewModel()
    val platformOptionsViewModel: PlatformOptionsViewModel = viewModel()
    val physicalViewModel: PhysicalSecondaryViewModel = viewModel()
    val screenConfig by physicalViewModel.screenConfig.collectAsState()
    val activeGame by physicalViewModel.activeGame.collectAsState()
    val boardConfig by settingsViewModel.externalWidgetBoardConfig.collectAsState()
    val launchedGame by entryPoint.dualScreenManager().launchedGame.collectAsState()
    // The wall follows the browsing level and the platform of the home it stands beside.
    val wallBrowsingLevel by entryPoint.dualScreenManager().browsingLevel.collectAsState()
    val wallPlatformInfo by entryPoint.dualScreenManager().activePlatformInfo.collectAsState()
    val platformPreviewGames by homeViewModel.platformPreviewGames.collectAsState()
    val platformLastPlayedGames by homeViewModel.platformLastPlayedGames.collectAsState()
    val collectionPreviewGames by homeViewModel.collectionPreviewGames.collectAsState()
    // Platforms with no last played game are left out.
    val lastPlayedGames = buildMap { platformLastPlayedGames.forEach { (id, game) -> if (game != null) put(id, game) } }
    val idleAnimationState = rememberIdleAnimationState()
    var showSettings by remember { mutableStateOf(false) }
    // Apps started from this screen open on this display.
    val displayId = LocalView.current.display?.displayId
    val currentSettings by rememberUpdatedState(settings)
    val scope = rememberCoroutineScope()
    val actions = remember(homeViewModel, settingsViewModel, retroAchievementsOverlayViewModel) {
        homeActionsFactory.createForSecondary(
            scope, homeViewModel, settingsViewModel, gameOptionsViewModel, retroAchievementsOverlayViewModel,
            platformOptionsViewModel, scrapingViewModel,
            SecondaryHomeCallbacks(context, displayId, onResolveBeforeLaunch, onExecuteLaunch, onRestartApp),
            activePlatformId = { entryPoint.dualScreenManager().activePlatformId.value.orEmpty() },
            settingsState = { currentSettings },
            onOpenSettings = { showSettings = true },
        )
    }

    CompositionLocalProvider(
        LocalIsSecondaryDisplay provides true,
        LocalSoundManager provides entryPoint.soundManager(),
        LocalControllerPromptPreferences provides ControllerPromptPreferences(
            style = settings.controllerPromptStyle,
            swapFaceButtons = settings.swapFaceButtonPrompts,
        ),
    ) {
    Box(modifier = Modifier.fillMaxSize()) {
        SecondaryBackdrop(
            model = homeViewModel,
            manager = entryPoint.dualScreenManager(),
            state = settings,
            config = backgroundConfig,
            config1 = activeScreenMode,
            route = AppRoute.Home.route,
            hazeState = null,
            idleAnimationState = idleAnimationState,
            paused = rememberUpdatedState(slideTransitionActive || showSettings),
            overlayVisible = rememberUpdatedState(pendingDisplayChoice != null || showSettings),
            luminanceState = rememberBackgroundLuminanceState(),
        )

        if (showSettings) {
            SecondaryDisplaySettings(
                model = settingsViewModel,
                model1 = homeViewModel,
                model2 = scrapingViewModel,
                state = settings,
                function = { showSettings = false },
                // The platform wizard runs on the main screen only.
                function1 = {},
            )
        } else ScreenSwapAnimatedContent(activeScreenMode, settings.screenSwapAnimationStyle, DualScreenManager.DisplayHost.Secondary) { mode ->
          if (mode == DualScreenManager.SwapConfig.HomeOnSecondary) {
            // Home is shown here, so the primary display shows the widgets screen; games start on this display.
            val setupState by homeActionsFactory.setupCoordinator.setupState.collectAsState()
            val focusedAchievements = homeViewModel.focusedAchievements.collectAsState()
            HomeScreen(
                state = homeUiState,
                settingsState = settings,
                gameOptionsState = gameOptionsViewModel.gameOptionsState.collectAsState().value,
                gameMediaScrapeState = gameOptionsViewModel.gameMediaScrapeState.collectAsState().value,
                gameAchievementsOverlayState = achievementsOverlayState,
                isRaInfoDialogOpen = raInfoDialogOpen,
                raLinkDialogState = raLinkDialogState,
                isRaConfigured = retroAchievementsOverlayViewModel.isRaConfigured.collectAsState().value,
                focusedGameAchievements = { focusedAchievements.value },
                activeGameInfo = { launchedGame ?: activeGame },
                filteredGameBackgroundUri = { entryPoint.dualScreenManager().secondaryGameBackground.value?.uri },
                platformOptionsState = platformOptionsViewModel.platformOptionsState.collectAsState().value,
                platformOptionsCallbacks = remember(platformOptionsViewModel) { PlatformOptionsViewModelCallbacks(platformOptionsViewModel) },
                platformMediaPickerState = platformOptionsViewModel.platformMediaPickerState.collectAsState().value,
                actions = actions,
                appEventBus = entryPoint.appEventBus(),
                overlayCache = homeViewModel.overlayPainterCache,
                refreshingPlatformId = homeViewModel.refreshingPlatformId.collectAsState().value,
                isDetectingPlatforms = setupState.isDetectingPlatforms,
                volumeState = homeViewModel.volumeState.collectAsState().value,
                brightnessState = homeViewModel.brightnessState.collectAsState().value,
                externalIndexCommand = homeViewModel.externalIndexCommand.collectAsState().value,
                browsingLevel = browsingLevel,
                browsingPlatformId = homeViewModel.browsingPlatformId.collectAsState().value,
                onBrowsingLevelChange = homeViewModel::setBrowsingLevel,
                onBrowsingPlatformIdChange = homeViewModel::setBrowsingPlatformId,
                onFetchRandomGameTile = remember(homeViewModel) { HomeViewModelFunction(homeViewModel) },
                onFetchRandomGameNames = remember(homeViewModel) { HomeViewModelPairFunction(homeViewModel) },
                collectionsState = CollectionsState(
                    homeViewModel.userCollections.collectAsState().value,
                    homeViewModel.collectionGameCounts.collectAsState().value,
                    collectionPreviewGames,
                    selectedCollectionId,
                    selectedCollectionGames,
                ),
                platformGameCounts = homeViewModel.platformGameCounts.collectAsState().value,
                platformPreviewGames = platformPreviewGames,
                platformLastPlayedGames = lastPlayedGames,
                effectiveAppearance = homeViewModel.effectiveAppearance.collectAsState().value,
                platformScrollPositions = homeViewModel.allPlatformScrollPositions,
                onSavePlatformScrollPosition = homeViewModel::setPlatformScrollPosition,
                confirmedLaunch = confirmedLaunch,
                hasPendingDisplayChoice = pendingDisplayChoice != null,
                onCancelPendingDisplayChoice = homeViewModel::clearPendingDisplayChoice,
                onDisplayChoiceComplete = homeViewModel::clearConfirmedLaunch,
                isLaunchInFlight = launchInFlight,
                launchFailed = homeViewModel.launchFailed,
                primaryDisplayId = displayId ?: 0,
                onLaunchFailed = remember(homeViewModel) { HomeViewModelLaunchFailedHandler(homeViewModel) },
                onBrowsingTransitionActive = remember(homeViewModel) { HomeViewModelBrowseHandler(homeViewModel) },
                idleAnimationState = idleAnimationState,
                isInteractionEnabled = canInteractWithHome(setupState.isOnboardingResolved, setupState.onboardingPhase),
                isSettingsOpen = showSettings,
            )
          } else {
            WidgetsScreen(
                screenConfig = screenConfig,
                activeGameInfo = activeGame,
                homeUiState = homeUiState,
                settingsState = settings,
                screenSwapConfig = activeScreenMode,
                onPageChanged = physicalViewModel::updatePageIndex,
                onSwapScreens = settingsViewModel::toggleSwapScreens,
                onOpenSettings = { showSettings = true },
                onAppClick = { app -> homeViewModel.launchApp(app, displayId) },
                onShortcutClick = { shortcut -> homeViewModel.launchShortcut(shortcut, displayId) },
                onAppLongClick = {},
                onPinApp = { app -> settingsViewModel.toggleAppPin(app.packageName) },
                onUninstallApp = { app ->
                    context.startActivity(
                        Intent(Intent.ACTION_DELETE, Uri.parse("package:${app.packageName}"))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    )
                },
                onOpenSystemSettings = {
                    context.startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                },
                onVolumeAdjustStart = homeViewModel::startVolumeAdjust,
                onVolumeAdjustStop = homeViewModel::stopVolumeAdjust,
                externalBoardConfig = boardConfig,
                externalAppWidgetHost = entryPoint.externalAppWidgetHostManager(),
                boardRegistry = entryPoint.boardWidgetRegistry(),
                supportsAppWidgets = entryPoint.externalAppWidgetHostManager().supportsAppWidgets(),
                onWallTileLaunch = onResolveBeforeLaunch,
                onWallLaunchGame = onExecuteLaunch,
                wallConfirmedLaunch = confirmedLaunch?.let {
                    WallConfirmedLaunch(it.gameTile, it.bounds, it.displayId, it.launchAnimationStyle, it.introVideoUri)
                },
                onWallConfirmedLaunchHandled = homeViewModel::clearConfirmedLaunch,
                onSaveBoardAssignments = settingsViewModel::reorderExternalWidgetSlots,
                onConfigureExternalWidget = externalWidgetPickerLauncher::reconfigure,
                onRemoveExternalWidget = externalWidgetPickerLauncher::clear,
                onPickExternalWidget = externalWidgetPickerLauncher::pick,
                // The chooser offers only a free slot, so no app widget binding is replaced.
                onAssignBoardWidget = { slot, type ->
                    settingsViewModel.updateExternalWidgetSlot(slot, WidgetBoardSlotAssignment.BoardWidget(type))
                },
                mainMirrorConfig = settings.mainScreenMirrorConfig,
                mainMirrorManager = entryPoint.mainScreenMirrorManager(),
                wallContentState = buildWallPlatformContentState(
                    activePlatformInfo = wallPlatformInfo,
                    platformPreviewGames = platformPreviewGames,
                    platformLastPlayedGames = lastPlayedGames,
                    collectionPreviewGames = collectionPreviewGames,
                ),
                wallWidgetState = WallWidgetState(resolveWallViewContext(wallBrowsingLevel), settings.wallViewSettings),
                wallWidgetCallbacks = remember(settingsViewModel) { settingsViewModel.buildWallWidgetCallbacks() },
                onWallPlatformGameSelected = retroAchievementsOverlayViewModel::openWallGameAchievementsOverlay,
                lastPlayedGame = launchedGame,
            )
          }
        }

        RetroAchievementsOverlayHost(
            achievementsOverlayState,
            raInfoDialogOpen,
            raLinkDialogState,
            actions.onDismissGameAchievements,
            actions.onRetryOverlayGameAchievements,
            actions.onSetGameAchievementsViewMode,
            actions.onSetGameAchievementsSelectedAchievement,
            actions.onSetGameAchievementsRaSet,
            actions.onOpenRetroAchievementsSettings,
            actions.onOpenRaLinkDialog,
            actions.onOpenRaInfoDialog,
            actions.onDismissRaInfoDialog,
            actions.onDismissRaLinkDialog,
            actions.onRaLinkDialogFilterChanged,
            actions.onRaLinkDialogCandidateSelected,
            actions.onRaLinkDialogConfirm,
            actions.onRaLinkDialogUnlink,
            actions.onRaLinkDialogRetry,
        )

        SecondaryDisplayPreferenceOverlay(pendingDisplayChoice, homeViewModel)
    }
    }
}

/** What the secondary home's actions ask of the activity that hosts it. */
private class SecondaryHomeCallbacks(
    private val context: Context,
    override val displayId: Int?,
    private val onResolveBeforeLaunch: (GameTile, Rect?) -> Unit,
    private val onExecuteLaunch: (GameTile, Int) -> Unit,
    private val onRestartApp: () -> Unit,
) : SecondaryActivityCallbacks {
    override fun openSystemSettings() {
        context.startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun executeLaunch(gameTile: GameTile, displayId: Int) = onExecuteLaunch(gameTile, displayId)

    override fun launchGame(gameTile: GameTile) = onResolveBeforeLaunch(gameTile, null)

    override fun restartApp() = onRestartApp()

    override fun showToast(message: String, longDuration: Boolean) {
        Toast.makeText(context, message, if (longDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    override fun resolveBeforeLaunch(gameTile: GameTile, bounds: Rect?) = onResolveBeforeLaunch(gameTile, bounds)
}
