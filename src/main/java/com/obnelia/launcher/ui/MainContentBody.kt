package com.obnelia.launcher.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.navigation.NavHostController
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.domain.theme.EffectivePlatformAppearance
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.managers.AutoUpdateResult
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.managers.ExternalAppWidgetHostManager
import com.obnelia.launcher.managers.SetupCoordinator
import com.obnelia.launcher.managers.SetupState
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.navigation.AppNavHost
import com.obnelia.launcher.ui.components.ControllerPromptPreferences
import com.obnelia.launcher.ui.components.LocalControllerPromptPreferences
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
import com.obnelia.launcher.ui.home.background.AnimatedBackground
import com.obnelia.launcher.ui.home.background.BackgroundLuminanceState
import com.obnelia.launcher.ui.home.background.BackgroundMediaType
import com.obnelia.launcher.ui.home.background.BackgroundStyle
import com.obnelia.launcher.ui.home.background.FloatingCoverSource
import com.obnelia.launcher.ui.home.browse.ExternalIndexCommand
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import com.obnelia.launcher.ui.home.gameoptions.mediascrape.GameMediaScrapePickerState
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaPickerState
import com.obnelia.launcher.ui.home.platformoptions.PlatformOptionsUiState
import com.obnelia.launcher.ui.home.retroachievements.GameAchievementsOverlayUiState
import com.obnelia.launcher.ui.home.retroachievements.RaLinkDialogUiState
import com.obnelia.launcher.ui.home.SlideLayoutEditorPreview
import com.obnelia.launcher.ui.home.WallGameLayoutEditorPreview
import com.obnelia.launcher.ui.home.slidelayout.LocalSlideLayoutEditorStore
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasDefaults
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasMetrics
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasDocument
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutEditorSessionStore
import com.obnelia.launcher.ui.home.slidelayout.SlidePreviewAreaMode
import com.obnelia.launcher.ui.home.slidelayout.SlideSurface
import com.obnelia.launcher.ui.home.slidelayout.WallGameCanvasDefaults
import com.obnelia.launcher.ui.home.slidelayout.editor.SlideLayoutEditorHostInputs
import com.obnelia.launcher.ui.home.slidelayout.editor.SlideLayoutEditorOverlay
import com.obnelia.launcher.ui.home.slidelayout.editor.rememberSlideLayoutEditorHost
import com.obnelia.launcher.ui.home.slidelayout.editor.wallSlideScreen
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
import com.obnelia.launcher.ui.setup.FeatureTourControls
import com.obnelia.launcher.ui.dialogs.UpdateAvailableDialog
import com.obnelia.launcher.ui.setup.OnboardingStepScaffold
import com.obnelia.launcher.ui.setup.resolveOnboardingWindow
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource
import kotlinx.coroutines.CoroutineScope

/**
 * Body of the main screen under the theme: the shared backdrop, the navigation host with its
 * three routes (home, settings, virtual secondary overlay), the slide layout editor over them
 * while a session is open and, while setup runs, the onboarding window on top.
 */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
@Composable
internal fun MainContentBody(
    rootHazeState: HazeState?,
    overlayHazeState: HazeState?,
    settingsViewModel: SettingsViewModel,
    soundManager: SoundManager,
    slideLayoutEditorSessionStore: SlideLayoutEditorSessionStore,
    reduceBlurEffects: Boolean,
    luminanceState: BackgroundLuminanceState,
    hasGameBackground: Boolean,
    backgroundStyle: BackgroundStyle,
    crossfadeSnapshotTarget: Boolean,
    frozenBackdrop: Boolean,
    hostLayer: GraphicsLayer,
    mainRootBackground: Color,
    backgroundImageUri: String?,
    effectiveGameBackgroundUri: String?,
    effectiveGameBackgroundMediaType: BackgroundMediaType?,
    floatingCoverSources: List<FloatingCoverSource>,
    isParticleAnimationEnabled: Boolean,
    idleState: IdleAnimationState,
    isBrowsingTransitionActive: State<Boolean>,
    paneOwnsGameMediaVideo: State<Boolean>,
    paneOwnsPlatformCardVideo: Boolean,
    backdropSnapshotBitmap: ImageBitmap?,
    crossfadeSnapshotBitmap: MutableState<ImageBitmap?>,
    settingsState: SettingsUiState,
    backdropSnapshotAlpha: Animatable<Float, AnimationVector1D>,
    navController: NavHostController,
    homeViewModel: HomeViewModel,
    retroAchievementsOverlayViewModel: RetroAchievementsOverlayViewModel,
    context: Context,
    setupCoordinator: SetupCoordinator,
    scope: CoroutineScope,
    activityCallbacks: ActivityCallbacks,
    effectiveScreenMode: DualScreenManager.SwapConfig,
    uiState: HomeUiState,
    platformOptionsViewModel: PlatformOptionsViewModel,
    homeActionsFactory: HomeActionsFactory,
    gameOptionsViewModel: GameOptionsViewModel,
    scrapingViewModel: ScrapingViewModel,
    activePlatformId: String?,
    combinedSettingsState: SettingsUiState,
    focusedAchievements: State<FocusedGameAchievements>,
    appEventBus: AppEventBus,
    externalAppWidgetHostManager: ExternalAppWidgetHostManager,
    dualScreenManager: DualScreenManager,
    boardWidgetRegistry: BoardWidgetRegistry,
    wallPlatformContentState: WallPlatformContentState?,
    wallWidgetState: WallWidgetState,
    wallWidgetCallbacks: WallWidgetCallbacks,
    gameOptionsState: GameOptionsUiState?,
    gameMediaScrapeState: GameMediaScrapePickerState,
    gameAchievementsOverlayState: GameAchievementsOverlayUiState?,
    raInfoDialogOpen: Boolean,
    raLinkDialogState: RaLinkDialogUiState?,
    isRaConfigured: Boolean,
    platformOptionsState: PlatformOptionsUiState?,
    platformMediaPickerState: PlatformMediaPickerState?,
    refreshingPlatformId: String?,
    setupState: SetupState,
    volumeState: VolumeState,
    brightnessState: BrightnessState,
    externalIndexCommand: ExternalIndexCommand,
    browsingLevel: BrowsingLevel,
    browsingPlatformId: String?,
    userCollections: List<UserCollection>,
    collectionGameCounts: Map<String, Int>,
    collectionPreviewGames: Map<String, List<GameTile>>,
    selectedCollectionId: String?,
    selectedCollectionGames: List<GameTile>,
    platformPreviewGames: Map<String, List<GameTile>>,
    platformLastPlayedGames: Map<String, GameTile?>,
    platformGameCounts: Map<String, Int>,
    effectiveAppearance: Map<String, EffectivePlatformAppearance>,
    confirmedLaunch: ConfirmedLaunch?,
    pendingDisplayChoice: PendingDisplayChoice?,
    isLaunchInFlight: Boolean,
    isAnySettingsOpen: Boolean,
    dualScreenLaunchedGame: DualScreenManager.GameInfo?,
    dualScreenActiveGame: DualScreenManager.GameInfo?,
    externalWidgetBoardConfig: ExternalWidgetBoardConfig?,
    firstPlatformSettled: Boolean,
    autoUpdateResult: AutoUpdateResult?,
) {
    // The home route reads the values through State holders, so a change recomposes only where
    // it is read.
    val homeState = rememberUpdatedState(uiState)
    val settingsStateHolder = rememberUpdatedState(settingsState)

    // Controller prompts drawn anywhere below follow the user's prompt style.
    val promptPreferences = ControllerPromptPreferences(
        style = settingsState.controllerPromptStyle,
        swapFaceButtons = settingsState.swapFaceButtonPrompts,
    )
    CompositionLocalProvider(
        LocalControllerPromptPreferences provides promptPreferences,
        LocalSoundManager provides soundManager,
        LocalSlideLayoutEditorStore provides slideLayoutEditorSessionStore,
    ) {
    Box(modifier = Modifier.fillMaxSize()) {
        // The backdrop is shared by every route and is the blur source for the chrome above it. It
        // is drawn through hostLayer, which the frozen-backdrop snapshot captures.
        val backdropModifier = Modifier.fillMaxSize().drawWithContent {
            hostLayer.record { this@drawWithContent.drawContent() }
            drawLayer(hostLayer)
        }
        AnimatedBackground(
            style = backgroundStyle,
            modifier = if (rootHazeState != null) backdropModifier.hazeSource(rootHazeState) else backdropModifier,
            backgroundUri = if (backgroundStyle == BackgroundStyle.CustomWallpaper) settingsState.customWallpaperUri else backgroundImageUri,
            gameMediaUri = effectiveGameBackgroundUri,
            type = effectiveGameBackgroundMediaType,
            pauseAnimations = frozenBackdrop || isBrowsingTransitionActive.value,
            floatingCovers = floatingCoverSources,
            gameMediaOverlayVisible = hasGameBackground,
        )

        AppNavHost(
            controller = navController,
            modifier = Modifier.fillMaxSize(),
            homeContent = {
                DualScreenContent(
                    settingsViewModel = settingsViewModel,
                    homeViewModel = homeViewModel,
                    effectiveScreenMode = effectiveScreenMode,
                    homeState = homeState,
                    settingsState = settingsStateHolder,
                    platformOptionsViewModel = platformOptionsViewModel,
                    activityCallbacks = activityCallbacks,
                    homeActionsFactory = homeActionsFactory,
                    gameOptionsViewModel = gameOptionsViewModel,
                    retroAchievementsOverlayViewModel = retroAchievementsOverlayViewModel,
                    scrapingViewModel = scrapingViewModel,
                    activePlatformId = rememberUpdatedState(activePlatformId.orEmpty()),
                    navController = navController,
                    soundManager = soundManager,
                    combinedSettingsState = combinedSettingsState,
                    focusedAchievements = focusedAchievements,
                    appEventBus = appEventBus,
                    idleAnimationState = idleState,
                    externalAppWidgetHostManager = externalAppWidgetHostManager,
                    dualScreenManager = dualScreenManager,
                    boardWidgetRegistry = boardWidgetRegistry,
                    wallPlatformState = wallPlatformContentState,
                    wallWidgetState = wallWidgetState,
                    wallWidgetCallbacks = wallWidgetCallbacks,
                    gameOptionsState = rememberUpdatedState(gameOptionsState),
                    gameMediaScrapeState = rememberUpdatedState(gameMediaScrapeState),
                    gameAchievementsOverlayState = rememberUpdatedState(gameAchievementsOverlayState),
                    raInfoDialogOpen = rememberUpdatedState(raInfoDialogOpen),
                    raLinkDialogState = rememberUpdatedState(raLinkDialogState),
                    isRaConfigured = rememberUpdatedState(isRaConfigured),
                    platformOptionsState = rememberUpdatedState(platformOptionsState),
                    platformMediaPickerState = rememberUpdatedState(platformMediaPickerState),
                    refreshingPlatformId = rememberUpdatedState(refreshingPlatformId.orEmpty()),
                    setupState = rememberUpdatedState(setupState),
                    volumeState = rememberUpdatedState(volumeState),
                    brightnessState = rememberUpdatedState(brightnessState),
                    externalIndexCommand = rememberUpdatedState(externalIndexCommand),
                    browsingLevel = rememberUpdatedState(browsingLevel),
                    browsingPlatformId = rememberUpdatedState(browsingPlatformId.orEmpty()),
                    userCollections = rememberUpdatedState(userCollections),
                    collectionGameCounts = rememberUpdatedState(collectionGameCounts),
                    collectionPreviewGames = rememberUpdatedState(collectionPreviewGames),
                    selectedCollectionId = rememberUpdatedState(selectedCollectionId.orEmpty()),
                    selectedCollectionGames = rememberUpdatedState(selectedCollectionGames),
                    platformPreviewGames = rememberUpdatedState(platformPreviewGames),
                    platformLastPlayedGames = rememberUpdatedState(platformLastPlayedGames.filterNotNullValues()),
                    platformGameCounts = rememberUpdatedState(platformGameCounts),
                    effectiveAppearance = rememberUpdatedState(effectiveAppearance),
                    confirmedLaunch = rememberUpdatedState(confirmedLaunch),
                    pendingDisplayChoice = rememberUpdatedState(pendingDisplayChoice),
                    isLaunchInFlight = rememberUpdatedState(isLaunchInFlight),
                    isAnySettingsOpen = rememberUpdatedState(isAnySettingsOpen),
                    dualScreenLaunchedGame = rememberUpdatedState(dualScreenLaunchedGame),
                    dualScreenActiveGame = rememberUpdatedState(dualScreenActiveGame),
                    filteredGameBackgroundUri = effectiveGameBackgroundUri,
                    externalWidgetBoardConfig = rememberUpdatedState(externalWidgetBoardConfig),
                )
            },
            settingsContent = {
                val content = remember(settingsViewModel, homeViewModel, scrapingViewModel, navController) {
                    SettingsScreenContent(
                        settingsViewModel,
                        homeViewModel,
                        scrapingViewModel,
                        navController,
                        setupCoordinator,
                        activityCallbacks,
                        settingsStateHolder,
                    )
                }
                content()
            },
            secondaryContent = {
                MainContentOverlayContent(
                    navController,
                    combinedSettingsState,
                    homeViewModel,
                    activityCallbacks,
                    settingsViewModel,
                    externalAppWidgetHostManager,
                    boardWidgetRegistry,
                    wallPlatformContentState,
                    wallWidgetState,
                    wallWidgetCallbacks,
                    retroAchievementsOverlayViewModel,
                    homeState,
                )()
            },
        )

        // The editor opens on the surface requested through the store (the wall's settings popup)
        // and starts from the built-in layout that the user's slide settings give.
        val platforms = settingsState.platforms
        val slideLayoutEditor = rememberSlideLayoutEditorHost(
            slideLayoutEditorSessionStore,
            SlideLayoutEditorHostInputs(
                defaultDocumentFor = { surface, metrics -> builtInSlideLayout(surface, settingsState, metrics) },
                onOpening = {},
                onFinished = {},
                wallPreview = {
                    SlideLayoutEditorPreview(
                        platforms, platforms.indexOfFirst { it.platform.id == activePlatformId }, settingsState,
                        platformPreviewGames, platformLastPlayedGames.filterNotNullValues(),
                    )
                },
                wallSlideScreen = wallSlideScreen(settingsState.isSecondScreenConnected, settingsState.isDualScreenEnabled),
                wallGamePreview = {
                    WallGameLayoutEditorPreview(dualScreenActiveGame, settingsState.wallViewSettings.game) { effectiveGameBackgroundUri }
                },
            ),
        )
        SlideLayoutEditorOverlay(slideLayoutEditor)

        // First run: the onboarding window sits above everything until setup completes.
        val onboardingWindow = resolveOnboardingWindow(setupState)
        if (onboardingWindow != null) {
            OnboardingStepScaffold(
                window = onboardingWindow,
                setupState = setupState,
                setupCoordinator = setupCoordinator,
                scope = scope,
                onSelectPlatformBrowser = remember(settingsViewModel) { SetEnablePlatformBrowserAction(settingsViewModel) },
                onPickExternalRoot = setupCoordinator::onMediaMigrationFrontendSelected,
                featureTourControls = FeatureTourControls(
                    platformNavigationButtons = settingsState.platformNavigationButtons,
                    openSettingsBinding = settingsState.openSettingsBinding,
                    openAppDrawerBinding = settingsState.openAppDrawerBinding,
                    openVirtualScreenBinding = settingsState.openVirtualScreenBinding,
                    openSearchBinding = settingsState.openSearchBinding,
                    searchShoulderChordEnabled = settingsState.searchShoulderChordEnabled,
                ),
            )
        }
        // A newer release found by the daily update check is offered once setup is done.
        if (onboardingWindow == null && autoUpdateResult?.isNewer == true) {
            UpdateAvailableDialog(
                updateResult = autoUpdateResult,
                onDismiss = homeViewModel::dismissAutoUpdate,
                onUpdate = {
                    autoUpdateResult.downloadUrl?.let {
                        try {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        } catch (_: ActivityNotFoundException) {
                        }
                    }
                    homeViewModel.dismissAutoUpdate()
                },
            )
        }
    }
    }
}

/** The layout a surface shows without an override: its elements follow the user's slide and wall settings. */
private fun builtInSlideLayout(surface: SlideSurface, settings: SettingsUiState, metrics: SlideCanvasMetrics): SlideCanvasDocument =
    when (surface) {
        SlideSurface.Primary -> SlideCanvasDefaults.default(
            settings.platformSlidesForeground,
            SlidePreviewAreaMode.of(preview = settings.showPlatformGamePreview, lastPlayed = settings.showPlatformLastPlayed),
            metrics,
        )
        SlideSurface.Wall -> settings.wallViewSettings.platform.let { SlideCanvasDefaults.default(it.foreground, it.previewMode, metrics) }
        SlideSurface.WallGame -> WallGameCanvasDefaults.document()
    }

/** Drops the entries whose value is null. */
private fun <K, V : Any> Map<K, V?>.filterNotNullValues(): Map<K, V> {
    val result = LinkedHashMap<K, V>()
    for ((key, value) in this) if (value != null) result[key] = value
    return result
}
