/*
 * Chooses between composing the home screen and the widgets screen according to the dual-screen
 * swap configuration, and wires each screen to the launcher's view models and callbacks. The
 * constructor only stores view models, Compose State holders and a few plain values, and nothing
 * is read until invoke runs inside a composition. Invoke then reads the current values of the
 * States its branch needs, wraps view-model and activity calls in remembered lambdas or adapter
 * objects, and passes them all to HomeScreen or WidgetsScreen. The home UI state, the combined
 * settings, the confirmed launch and the launch-in-flight flag feed both branches.
 */
package com.obnelia.launcher.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.geometry.Rect
import androidx.navigation.NavHostController
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.domain.theme.EffectivePlatformAppearance
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.AudioEvent
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.managers.ExternalAppWidgetHostManager
import com.obnelia.launcher.managers.SetupState
import com.obnelia.launcher.managers.canInteractWithHome
import com.obnelia.launcher.navigation.openSecondary
import com.obnelia.launcher.navigation.openSettings
import com.obnelia.launcher.ui.home.ActivityCallbacks
import com.obnelia.launcher.ui.home.BrightnessState
import com.obnelia.launcher.ui.home.BrowsingLevel
import com.obnelia.launcher.ui.home.CollectionsState
import com.obnelia.launcher.ui.home.FocusedGameAchievements
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.HomeActionsFactory
import com.obnelia.launcher.ui.home.HomeScreen
import com.obnelia.launcher.ui.home.HomeUiState
import com.obnelia.launcher.ui.home.IdleAnimationState
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.VolumeState
import com.obnelia.launcher.ui.home.WallConfirmedLaunch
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
import com.obnelia.launcher.ui.screens.WidgetsScreen
import com.obnelia.launcher.ui.secondary.ScreenConfig
import com.obnelia.launcher.ui.secondary.WallWidgetCallbacks
import com.obnelia.launcher.ui.secondary.WallWidgetState
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardConfig
import com.obnelia.launcher.ui.secondary.widgets.board.BoardWidgetRegistry

/**
 * Shows the home screen on the primary display, or the widgets screen when home
 * is swapped onto the secondary display.
 */
internal class MainContentSwapLambda(
    private val homeViewModel: HomeViewModel,
    private val platformOptionsViewModel: PlatformOptionsViewModel,
    private val activityCallbacks: ActivityCallbacks,
    private val homeActionsFactory: HomeActionsFactory,
    private val settingsViewModel: SettingsViewModel,
    private val gameOptionsViewModel: GameOptionsViewModel,
    private val retroAchievementsOverlayViewModel: RetroAchievementsOverlayViewModel,
    private val scrapingViewModel: ScrapingViewModel,
    private val activePlatformId: State<String>,
    private val settingsState: State<SettingsUiState>,
    private val navController: NavHostController,
    private val soundManager: SoundManager,
    private val combinedSettingsState: SettingsUiState,
    private val focusedAchievements: State<FocusedGameAchievements>,
    private val appEventBus: AppEventBus,
    private val idleAnimationState: IdleAnimationState,
    private val externalAppWidgetHostManager: ExternalAppWidgetHostManager?,
    private val dualScreenManager: DualScreenManager,
    private val boardWidgetRegistry: BoardWidgetRegistry,
    private val wallPlatformState: WallPlatformContentState?,
    private val wallWidgetState: WallWidgetState,
    private val wallWidgetCallbacks: WallWidgetCallbacks,
    private val homeState: State<HomeUiState>,
    private val gameOptionsState: State<GameOptionsUiState?>,
    private val gameMediaScrapeState: State<GameMediaScrapePickerState>,
    private val gameAchievementsOverlayState: State<GameAchievementsOverlayUiState?>,
    private val raInfoDialogOpen: State<Boolean>,
    private val raLinkDialogState: State<RaLinkDialogUiState?>,
    private val isRaConfigured: State<Boolean>,
    private val platformOptionsState: State<PlatformOptionsUiState?>,
    private val platformMediaPickerState: State<PlatformMediaPickerState?>,
    private val refreshingPlatformId: State<String?>,
    private val setupState: State<SetupState>,
    private val volumeState: State<VolumeState>,
    private val brightnessState: State<BrightnessState>,
    private val externalIndexCommand: State<ExternalIndexCommand?>,
    private val browsingLevel: State<BrowsingLevel>,
    private val browsingPlatformId: State<String?>,
    private val userCollections: State<List<UserCollection>>,
    private val collectionGameCounts: State<Map<String, Int>>,
    private val collectionPreviewGames: State<Map<String, List<GameTile>>>,
    private val selectedCollectionId: State<String?>,
    private val selectedCollectionGames: State<List<GameTile>>,
    private val platformPreviewGames: State<Map<String, List<GameTile>>>,
    private val platformLastPlayedGames: State<Map<String, GameTile>>,
    private val platformGameCounts: State<Map<String, Int>>,
    private val effectiveAppearance: State<Map<String, EffectivePlatformAppearance>>,
    private val confirmedLaunch: State<ConfirmedLaunch?>,
    private val pendingDisplayChoice: State<PendingDisplayChoice?>,
    private val isLaunchInFlight: State<Boolean>,
    private val isAnySettingsOpen: State<Boolean>,
    private val dualScreenLaunchedGame: State<DualScreenManager.GameInfo?>,
    private val dualScreenActiveGame: State<DualScreenManager.GameInfo?>,
    private val filteredGameBackgroundUri: String?,
    private val physicalScreenConfig: State<ScreenConfig>,
    private val externalWidgetBoardConfig: State<ExternalWidgetBoardConfig?>,
) {

        // Because this is an operator invoke, an instance is called like a composable lambda, for
        // example content(mode), and it must be called from a composition because it uses remember
        // and rememberCoroutineScope. Every remember below is keyed on constructor properties,
        // which never change for one instance. Remembered objects are therefore rebuilt only when
        // a different instance is invoked at the same call site, or when the branch is left and
        // entered again.
        @Composable
        operator fun invoke(mode: DualScreenManager.SwapConfig) {
                // Compose only tracks State reads that actually happen, so States read only in the
                // branch not taken do not cause this call to recompose. Switching mode leaves one
                // branch's group and enters the other's. This forgets everything the old branch
                // remembered, including its coroutine scope, so coming back builds fresh lambdas
                // and adapters.
                when (mode) {
                    // Home on the primary display: composes HomeScreen with snapshots of the home,
                    // game-options, achievements, platform-options, collections and browsing
                    // state, plus the actions built by homeActionsFactory.
                    DualScreenManager.SwapConfig.HomeOnPrimary -> {
                        // Reading .value here subscribes this composition to the home state, so a
                        // change recomposes the whole branch and passes the new snapshot to
                        // HomeScreen.
                        val homeUiState = homeState.value
                        val overlayPainterCache = homeViewModel.overlayPainterCache
                        val gameOptionsUiState = gameOptionsState.value
                        val gameMediaScrapePickerState = gameMediaScrapeState.value
                        val gameAchievementsOverlayUiState = gameAchievementsOverlayState.value
                        val isRaInfoDialogOpen = raInfoDialogOpen.value
                        val raLinkDialogUiState = raLinkDialogState.value
                        val raConfigured = isRaConfigured.value
                        val platformOptionsUiState = platformOptionsState.value
                        // This adapter wraps the platform-options view model and is keyed on it,
                        // so HomeScreen gets the same adapter instance on every recomposition.
                        val platformOptionsCallbacks = remember(platformOptionsViewModel) { PlatformOptionsViewModelCallbacks(platformOptionsViewModel) }
                        val mediaPickerState = platformMediaPickerState.value
                        val refreshingId = refreshingPlatformId.value
                        // Only the detecting flag is used, but reading setupState.value means any
                        // change to the SetupState, including its onboarding fields, recomposes
                        // this branch.
                        val isDetectingPlatforms = setupState.value.isDetectingPlatforms
                        val volume = volumeState.value
                        val brightness = brightnessState.value
                        val indexCommand = externalIndexCommand.value
                        val level = browsingLevel.value
                        val platformId = browsingPlatformId.value
                        // Two adapters over the same view model, each created once per
                        // homeViewModel and handed to HomeScreen unchanged.
                        val homeViewModelFunction = remember(homeViewModel) { HomeViewModelFunction(homeViewModel) }
                        val homeViewModelPairFunction = remember(homeViewModel) { HomeViewModelPairFunction(homeViewModel) }
                        // Built anew on every recomposition from five separate State reads. A
                        // change in any one of them (collections, counts, previews, selected id or
                        // selected games) recomposes the branch and produces a fresh
                        // CollectionsState.
                        val collectionsState = CollectionsState(
                            userCollections.value,
                            collectionGameCounts.value,
                            collectionPreviewGames.value,
                            selectedCollectionId.value,
                            selectedCollectionGames.value,
                        )
                        val previewGames = platformPreviewGames.value
                        val lastPlayedGames = platformLastPlayedGames.value
                        val gameCounts = platformGameCounts.value
                        val appearance = effectiveAppearance.value
                        // Passed as the view model's own object rather than as a value read from a
                        // State here, so this line by itself does not subscribe the branch to it.
                        val scrollPositions = homeViewModel.allPlatformScrollPositions
                        val launch = confirmedLaunch.value
                        // HomeScreen only learns whether a display choice is pending, not which
                        // one: any non-null PendingDisplayChoice yields true.
                        val hasPendingDisplayChoice = pendingDisplayChoice.value != null
                        val launchInFlight = isLaunchInFlight.value
                        // Like the scroll positions, this is taken straight from the view model
                        // and handed on without a State read in this branch.
                        val launchFailedSignals = homeViewModel.launchFailed
                        // This is read during composition, unlike the launch lambdas in the other
                        // branch, and a null display id becomes 0 here.
                        val primaryDisplayId = activityCallbacks.getDisplayId() ?: 0
                        // Whether home accepts interaction is derived from the onboarding-resolved
                        // flag and the onboarding phase. Both values come from the same
                        // SetupState.
                        val isHomeInteractionEnabled = canInteractWithHome(setupState.value.isOnboardingResolved, setupState.value.onboardingPhase)
                        val isSettingsVisible = isAnySettingsOpen.value
                        // The scope belongs to this branch's place in the composition and is
                        // cancelled when the branch leaves it. Any coroutine launched in it stops
                        // once home moves to the secondary display.
                        val scope = rememberCoroutineScope()
                        // Gives the actions a getter that reads the platform id when it is called,
                        // not when this branch was composed. A handler run later therefore sees
                        // the latest id without the lambda being rebuilt. The key is the State
                        // holder, not its value.
                        val getActivePlatformId: () -> String = remember(activePlatformId) { { activePlatformId.value } }
                        // The settings getter follows the same pattern and reads
                        // settingsState.value on each call.
                        val getSettingsState: () -> SettingsUiState = remember(settingsState) { { settingsState.value } }
                        val onOpenSettings: () -> Unit = remember(navController) { { navController.openSettings() } }
                        // The swap sound plays only when openSecondary returns true. When it
                        // returns false, navigation reports failure and nothing is heard.
                        val onOpenSecondaryDisplay: () -> Unit = remember(navController, soundManager) {
                            {
                                if (navController.openSecondary()) {
                                    soundManager.playScreenSwapSound()
                                }
                            }
                        }
                        // create runs again on every recomposition of this branch. It receives the
                        // scope, all six view models, the activity callbacks and the four lambdas
                        // above, and those lambdas keep their identity across these calls because
                        // they are remembered.
                        val actions = homeActionsFactory.create(scope, homeViewModel, settingsViewModel, gameOptionsViewModel, retroAchievementsOverlayViewModel, platformOptionsViewModel, scrapingViewModel, activityCallbacks, getActivePlatformId, getSettingsState, onOpenSettings, onOpenSecondaryDisplay)
                        // Reading focused achievements is deferred until HomeScreen calls this
                        // provider, so this branch does not read focusedAchievements during its
                        // own composition.
                        val focusedGameAchievementsProvider: () -> FocusedGameAchievements = remember(focusedAchievements) { { focusedAchievements.value } }
                        // Constructed on each composition and given the two State holders
                        // themselves rather than their current values.
                        val activeGameInfoProvider = ActiveGameInfoProvider(dualScreenLaunchedGame = dualScreenLaunchedGame, dualScreenActiveGame = dualScreenActiveGame)
                        // Holds the background URI fixed when this object was constructed. It is a
                        // plain value, not a State, so this instance never passes a different URI.
                        val filteredGameBackgroundProvider = FilteredGameBackgroundProvider(uri = filteredGameBackgroundUri)
                        // Browsing level and platform id changes from HomeScreen go straight to
                        // the view model's setters. Each lambda is remembered per homeViewModel.
                        val onBrowsingLevelChange: (BrowsingLevel) -> Unit = remember(homeViewModel) { { homeViewModel.setBrowsingLevel(it) } }
                        val onBrowsingPlatformIdChange: (String?) -> Unit = remember(homeViewModel) { { homeViewModel.setBrowsingPlatformId(it) } }
                        // Receives a platform id and a scroll index and stores them through the
                        // view model; for example ("a", 12) becomes setPlatformScrollPosition("a",
                        // 12).
                        val onSavePlatformScrollPosition: (String, Int) -> Unit = remember(homeViewModel) {
                            { id, position -> homeViewModel.setPlatformScrollPosition(id, position) }
                        }
                        // Cancelling clears only the pending display choice, while completing a
                        // choice (the next line) clears the confirmed launch instead.
                        val onCancelPendingDisplayChoice: () -> Unit = remember(homeViewModel) { { homeViewModel.clearPendingDisplayChoice() } }
                        val onDisplayChoiceComplete: () -> Unit = remember(homeViewModel) { { homeViewModel.clearConfirmedLaunch() } }
                        // Handler objects for launch failures and for browsing, each created once
                        // per homeViewModel.
                        val launchFailedHandler = remember(homeViewModel) { HomeViewModelLaunchFailedHandler(homeViewModel) }
                        val browseHandler = remember(homeViewModel) { HomeViewModelBrowseHandler(homeViewModel) }
                        // HomeScreen receives these arguments by position, so their order must
                        // match its parameter list. Neighbouring values of the same type, such as
                        // the several Booleans, would still compile if swapped.
                        HomeScreen(
                            homeUiState,
                            combinedSettingsState,
                            gameOptionsUiState,
                            gameMediaScrapePickerState,
                            gameAchievementsOverlayUiState,
                            isRaInfoDialogOpen,
                            raLinkDialogUiState,
                            raConfigured,
                            focusedGameAchievementsProvider,
                            activeGameInfoProvider,
                            filteredGameBackgroundProvider,
                            platformOptionsUiState,
                            platformOptionsCallbacks,
                            mediaPickerState,
                            actions,
                            appEventBus,
                            overlayPainterCache,
                            refreshingId,
                            isDetectingPlatforms,
                            volume,
                            brightness,
                            indexCommand,
                            level,
                            platformId,
                            onBrowsingLevelChange,
                            onBrowsingPlatformIdChange,
                            homeViewModelFunction,
                            homeViewModelPairFunction,
                            collectionsState,
                            gameCounts,
                            previewGames,
                            lastPlayedGames,
                            appearance,
                            scrollPositions,
                            onSavePlatformScrollPosition,
                            launch,
                            hasPendingDisplayChoice,
                            onCancelPendingDisplayChoice,
                            onDisplayChoiceComplete,
                            launchInFlight,
                            launchFailedSignals,
                            primaryDisplayId,
                            launchFailedHandler,
                            browseHandler,
                            idleAnimationState,
                            isHomeInteractionEnabled,
                            isSettingsVisible,
                        )
                    }
                    // Home on the secondary display: the primary shows WidgetsScreen. It is fed
                    // the physical screen config, the active and last launched games, app drawer
                    // handlers, widget board data and the wall launch flow.
                    DualScreenManager.SwapConfig.HomeOnSecondary -> {
                        val screenConfig = physicalScreenConfig.value
                        val activeGame = dualScreenActiveGame.value
                        val homeUiState = homeState.value
                        // This is always the HomeOnSecondary constant, which is the mode this
                        // branch already matched.
                        val swapConfig = DualScreenManager.SwapConfig.HomeOnSecondary
                        val primaryGame = dualScreenLaunchedGame.value
                        // A null board config is replaced at the call site by
                        // ExternalWidgetBoardConfig() with its default arguments.
                        val boardConfig = externalWidgetBoardConfig.value
                        // Adapters over the settings view model and the activity callbacks, each
                        // built once per instance it wraps.
                        val settingsViewModelFunction = remember(settingsViewModel) { SettingsViewModelFunction(settingsViewModel) }
                        val activityCallbacksFunction1 = remember(activityCallbacks) { ActivityCallbacksFunction1(activityCallbacks) }
                        val activityCallbacksFunction2 = remember(activityCallbacks) { ActivityCallbacksFunction2(activityCallbacks) }
                        val activityCallbacksFunction3 = remember(activityCallbacks) { ActivityCallbacksFunction3(activityCallbacks) }
                        val activityCallbacksFunction4 = remember(activityCallbacks) { ActivityCallbacksFunction4(activityCallbacks) }
                        // Without a widget host manager, app widgets are reported as unsupported,
                        // and the nullable manager is still passed on as it is.
                        val supportsAppWidgets = externalAppWidgetHostManager?.supportsAppWidgets() ?: false
                        // Copies the five fields of a confirmed launch into the wall's own type.
                        // When no launch is confirmed, the wall receives null.
                        val pendingLaunch = confirmedLaunch.value?.let { confirmedLaunch -> WallConfirmedLaunch(gameTile=confirmedLaunch.gameTile, bounds=confirmedLaunch.bounds, displayId=confirmedLaunch.displayId, launchAnimationStyle=confirmedLaunch.launchAnimationStyle, introVideoUri=confirmedLaunch.introVideoUri) }
                        val launchInFlight = isLaunchInFlight.value
                        // combinedSettingsState is a plain value captured at construction, not a
                        // State, so using it does not subscribe this branch to settings changes.
                        val settings = combinedSettingsState
                        // The page index reported by the secondary screen is stored through the
                        // settings view model.
                        val onSecondaryPageChanged: (Int) -> Unit = remember(settingsViewModel) { { settingsViewModel.updatePhysicalPageIndex(it) } }
                        // Keyed on the dual-screen manager, so the same toggle lambda survives
                        // recompositions for one manager.
                        val onSwapScreens: () -> Unit = remember(dualScreenManager) { { dualScreenManager.toggleSwapScreens() } }
                        val onOpenSettings: () -> Unit = remember(navController) { { navController.openSettings() } }
                        // activityCallbacks.getDisplayId() is read when the app is launched, not when
                        // this is composed. It may be null and is passed on unchanged.
                        val onPlatformAppLaunch: (InstalledApp) -> Unit = remember(homeViewModel, activityCallbacks) {
                            { app -> homeViewModel.launchApp(app, activityCallbacks.getDisplayId()) }
                        }
                        // Shortcut launches also look up the display id when they are invoked and
                        // forward it with the shortcut item. Both launchers are rebuilt if either
                        // key changes.
                        val onPlatformShortcutLaunch: (LauncherShortcutItem) -> Unit = remember(homeViewModel, activityCallbacks) {
                            { shortcutItem -> homeViewModel.launchShortcut(shortcutItem, activityCallbacks.getDisplayId()) }
                        }
                        val onDeviceAppLaunch: (InstalledApp) -> Unit = remember { { } }
                        // Pinning a device app passes only its package name, whereas shortcut
                        // pinning passes the whole item.
                        val onDeviceAppPinToggle: (InstalledApp) -> Unit = remember(settingsViewModel) { { app -> settingsViewModel.toggleAppPin(app.packageName) } }
                        val onPlatformShortcutPinToggle: (LauncherShortcutItem) -> Unit = remember(settingsViewModel) { { shortcutItem -> settingsViewModel.toggleShortcutPin(shortcutItem) } }
                        // Deleting a shortcut goes to the home view model, not to the settings
                        // view model that handles pinning.
                        val onDeleteShortcut: (LauncherShortcutItem) -> Unit = remember(homeViewModel) { { shortcutItem -> homeViewModel.deleteShortcut(shortcutItem) } }
                        // Two handler objects over homeViewModel, each created once per view model
                        // and passed positionally to WidgetsScreen.
                        val dismissHandler = remember(homeViewModel) { HomeViewModelDismissHandler(homeViewModel) }
                        val dismissHandler2 = remember(homeViewModel) { ShortcutPlatformSelectionOptionsFunction(homeViewModel) }
                        // Applies a set of platform ids to a shortcut in one call. Whatever set
                        // arrives, including an empty one, is forwarded unchanged.
                        val onApplyShortcutPlatformSelections: (LauncherShortcutItem, Set<String>) -> Unit = remember(homeViewModel) {
                            { shortcutItem, platformIds -> homeViewModel.applyShortcutPlatformSelections(shortcutItem, platformIds) }
                        }
                        val onDeviceAppInfo: (InstalledApp) -> Unit = remember { { } }
                        // Opens system settings through the activity callbacks, which is separate
                        // from onOpenSettings, which navigates within the app.
                        val onOpenSystemSettings: () -> Unit = remember(activityCallbacks) { { activityCallbacks.openSystemSettings() } }
                        // The Int received from the screen is forwarded as the stream type to
                        // startVolumeAdjust, and onVolumeChangeComplete ends the adjustment
                        // through stopVolumeAdjust.
                        val onVolumeChanged: (Int) -> Unit = remember(homeViewModel) {
                            { streamType -> homeViewModel.startVolumeAdjust(streamType) }
                        }
                        val onVolumeChangeComplete: () -> Unit = remember(homeViewModel) { { homeViewModel.stopVolumeAdjust() } }
                        // Each app drawer section has its own expanded flag, and each of the five
                        // lambdas forwards the Boolean to the matching setter.
                        val onShowPinnedSectionChanged: (Boolean) -> Unit = remember(homeViewModel) {
                            { expanded -> homeViewModel.setAppDrawerPinnedSectionExpanded(expanded) }
                        }
                        val onShowEmulatorsSectionChanged: (Boolean) -> Unit = remember(homeViewModel) {
                            { expanded -> homeViewModel.setAppDrawerEmulatorsSectionExpanded(expanded) }
                        }
                        val onShowGamesSectionChanged: (Boolean) -> Unit = remember(homeViewModel) {
                            { expanded -> homeViewModel.setAppDrawerGamesSectionExpanded(expanded) }
                        }
                        val onShowShortcutsSectionChanged: (Boolean) -> Unit = remember(homeViewModel) {
                            { expanded -> homeViewModel.setAppDrawerShortcutsSectionExpanded(expanded) }
                        }
                        val onShowAllAppsSectionChanged: (Boolean) -> Unit = remember(homeViewModel) {
                            { expanded -> homeViewModel.setAppDrawerAllAppsSectionExpanded(expanded) }
                        }
                        // Passed as onWallPlatformGameSelected, so selecting a wall game opens the
                        // achievements overlay for that GameInfo.
                        val onShowGameAchievements: (DualScreenManager.GameInfo) -> Unit = remember(retroAchievementsOverlayViewModel) {
                            { gameInfo -> retroAchievementsOverlayViewModel.openWallGameAchievementsOverlay(gameInfo) }
                        }
                        // Passed as onWallTileLaunch: the tile and its optional bounds go to
                        // resolveBeforeLaunch, and a null Rect is forwarded as null.
                        val onResolveBeforeLaunch: (GameTile, Rect?) -> Unit = remember(activityCallbacks) {
                            { game, bounds -> activityCallbacks.resolveBeforeLaunch(game, bounds) }
                        }
                        // Passed as onWallLaunchGame with an explicit display id from the screen,
                        // unlike the app and shortcut launchers, which look the id up themselves.
                        val onExecuteLaunch: (GameTile, Int) -> Unit = remember(activityCallbacks) {
                            { game, displayId -> activityCallbacks.executeLaunch(game, displayId) }
                        }
                        // Passed as onWallConfirmedLaunchHandled. It makes the same
                        // clearConfirmedLaunch call the primary branch uses when a display choice
                        // completes.
                        val onClearConfirmedLaunch: () -> Unit = remember(homeViewModel) { { homeViewModel.clearConfirmedLaunch() } }
                        // Passed as onWallLaunchStarted. It only emits the GameLaunched audio
                        // event, and because it is called from a plain lambda, tryEmitAudio runs
                        // directly without suspending.
                        val onLaunchComplete: () -> Unit = remember(appEventBus) { { appEventBus.tryEmitAudio(AudioEvent.GameLaunched) } }
                        // Arguments up to supportsAppWidgets are positional and must keep
                        // WidgetsScreen's parameter order, while the wall arguments after them are
                        // named, so their order does not matter.
                        WidgetsScreen(
                            screenConfig,
                            activeGame,
                            homeUiState,
                            settings,
                            swapConfig,
                            onSecondaryPageChanged,
                            onSwapScreens,
                            onOpenSettings,
                            onPlatformAppLaunch,
                            onPlatformShortcutLaunch,
                            onDeviceAppLaunch,
                            onDeviceAppPinToggle,
                            onPlatformShortcutPinToggle,
                            onDeleteShortcut,
                            dismissHandler,
                            dismissHandler2,
                            onApplyShortcutPlatformSelections,
                            onDeviceAppInfo,
                            onOpenSystemSettings,
                            onVolumeChanged,
                            onVolumeChangeComplete,
                            onShowPinnedSectionChanged,
                            onShowEmulatorsSectionChanged,
                            onShowGamesSectionChanged,
                            onShowShortcutsSectionChanged,
                            onShowAllAppsSectionChanged,
                            boardConfig ?: ExternalWidgetBoardConfig(),
                            externalAppWidgetHostManager,
                            boardWidgetRegistry,
                            settingsViewModelFunction,
                            activityCallbacksFunction1,
                            activityCallbacksFunction2,
                            activityCallbacksFunction3,
                            activityCallbacksFunction4,
                            supportsAppWidgets,
                            wallContentState = wallPlatformState,
                            wallWidgetState = wallWidgetState,
                            wallWidgetCallbacks = wallWidgetCallbacks,
                            onWallPlatformGameSelected = onShowGameAchievements,
                            lastPlayedGame = primaryGame,
                            wallConfirmedLaunch = pendingLaunch,
                            onWallTileLaunch = onResolveBeforeLaunch,
                            onWallLaunchGame = onExecuteLaunch,
                            onWallConfirmedLaunchHandled = onClearConfirmedLaunch,
                            onWallLaunchStarted = onLaunchComplete,
                        )
                    }
                }
            }
        }
