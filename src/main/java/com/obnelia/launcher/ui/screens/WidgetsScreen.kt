/*
 * Builds the secondary-screen widgets page and plays the launch animation for games started from
 * its wall page. Most parameters pass straight through to the wall, apps, mirror and board page
 * lambdas that SecondaryScreenContainer hosts. The wall page records slide-launch state first: a
 * pending flag, the settled bounds and a spin-rotation provider. When a confirmed launch arrives,
 * an effect passes that state to the shared LaunchAnimationState and then clears it.
 * WallLaunchOverlay is composed after the container in the same Box, so the launch cover, black
 * backdrop and intro video draw above every page.
 */
package com.obnelia.launcher.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.data.models.ShortcutPlatformSelectionOption
import com.obnelia.launcher.input.LauncherButtonBinding
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.managers.ExternalAppWidgetHostManager
import com.obnelia.launcher.managers.MainScreenMirrorManager
import com.obnelia.launcher.ui.home.GameLaunchOverlay
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.HomeUiState
import com.obnelia.launcher.ui.home.IntroVideoOverlay
import com.obnelia.launcher.ui.home.LaunchAnimationState
import com.obnelia.launcher.ui.home.LaunchAnimationTargetSize
import com.obnelia.launcher.ui.home.OverlayPainterCache
import com.obnelia.launcher.ui.home.PreLaunchPhase
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.WallConfirmedLaunch
import com.obnelia.launcher.ui.home.WallPlatformContentState
import com.obnelia.launcher.ui.home.calculateLaunchAnimationTargetSize
import com.obnelia.launcher.ui.home.consumeAllPointerInput
import com.obnelia.launcher.ui.home.rememberLaunchAnimationState
import com.obnelia.launcher.ui.secondary.MirrorWidgetState
import com.obnelia.launcher.ui.secondary.ScreenConfig
import com.obnelia.launcher.ui.secondary.SecondaryScreenContainer
import com.obnelia.launcher.ui.secondary.WallWidgetCallbacks
import com.obnelia.launcher.ui.secondary.WallWidgetState
import com.obnelia.launcher.ui.secondary.widgets.BoardWidgetType
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardConfig
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId
import com.obnelia.launcher.ui.secondary.widgets.MainScreenMirrorConfig
import com.obnelia.launcher.ui.secondary.widgets.WidgetBoardSlotAssignment
import com.obnelia.launcher.ui.secondary.widgets.board.BoardWidgetRegistry
import com.obnelia.launcher.ui.secondary.widgets.board.rememberBoardWidgetLaunchHost

/**
 * Holds only launch-animation and slide-launch state of its own. Everything else comes from the
 * caller and is forwarded, and many callbacks default to no-ops so callers can leave features
 * unwired.
 */
@Composable
internal fun WidgetsScreen(
    screenConfig: ScreenConfig,
    activeGameInfo: DualScreenManager.GameInfo?,
    homeUiState: HomeUiState,
    settingsState: SettingsUiState,
    screenSwapConfig: DualScreenManager.SwapConfig = DualScreenManager.SwapConfig.HomeOnPrimary,
    onPageChanged: (Int) -> Unit,
    onSwapScreens: () -> Unit,
    onOpenSettings: () -> Unit = {},
    onAppClick: (InstalledApp) -> Unit,
    onShortcutClick: (LauncherShortcutItem) -> Unit = {},
    onAppLongClick: (InstalledApp) -> Unit,
    onPinApp: (InstalledApp) -> Unit,
    onToggleShortcutPin: (LauncherShortcutItem) -> Unit = {},
    onDeleteShortcut: (LauncherShortcutItem) -> Unit = {},
    onLoadShortcutPlatforms: suspend (LauncherShortcutItem) -> List<String> = { emptyList() },
    onLoadShortcutPlatformOptions: suspend (LauncherShortcutItem) -> List<ShortcutPlatformSelectionOption> = { emptyList() },
    onApplyShortcutPlatforms: (LauncherShortcutItem, Set<String>) -> Unit = { _, _ -> },
    onUninstallApp: (InstalledApp) -> Unit,
    onOpenSystemSettings: () -> Unit,
    onVolumeAdjustStart: (Int) -> Unit,
    onVolumeAdjustStop: () -> Unit,
    onSetPinnedSectionExpanded: (Boolean) -> Unit = {},
    onSetEmulatorsSectionExpanded: (Boolean) -> Unit = {},
    onSetGamesSectionExpanded: (Boolean) -> Unit = {},
    onSetShortcutsSectionExpanded: (Boolean) -> Unit = {},
    onSetAllAppsSectionExpanded: (Boolean) -> Unit = {},
    externalBoardConfig: ExternalWidgetBoardConfig = ExternalWidgetBoardConfig(),
    externalAppWidgetHost: ExternalAppWidgetHostManager? = null,
    boardRegistry: BoardWidgetRegistry? = null,
    onSaveBoardAssignments: (List<WidgetBoardSlotAssignment>) -> Unit = {},
    onConfigureExternalWidget: (ExternalWidgetSlotId) -> Unit = {},
    onRemoveExternalWidget: (ExternalWidgetSlotId) -> Unit = {},
    onPickExternalWidget: (ExternalWidgetSlotId) -> Unit = {},
    onAssignBoardWidget: (ExternalWidgetSlotId, BoardWidgetType) -> Unit = { _, _ -> },
    supportsAppWidgets: Boolean = false,
    mainMirrorConfig: MainScreenMirrorConfig = MainScreenMirrorConfig.DEFAULT,
    mainMirrorManager: MainScreenMirrorManager? = null,
    wallContentState: WallPlatformContentState? = null,
    wallWidgetState: WallWidgetState = WallWidgetState(),
    wallWidgetCallbacks: WallWidgetCallbacks? = null,
    onWallPlatformGameSelected: (DualScreenManager.GameInfo) -> Unit = {},
    lastPlayedGame: DualScreenManager.GameInfo? = null,
    wallConfirmedLaunch: WallConfirmedLaunch? = null,
    isWallFullscreen: Boolean = false,
    onWallTileLaunch: (GameTile, Rect?) -> Unit = { _, _ -> },
    onWallLaunchGame: (GameTile, Int) -> Unit = { _, _ -> },
    onWallConfirmedLaunchHandled: () -> Unit = {},
    onWallLaunchStarted: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // With no mirror manager both flags fall back to false, so the mirror widget state reports
    // capture off and not frozen.
    val mirrorCaptureEnabled = mainMirrorManager?.captureEnabled?.collectAsState()?.value ?: false
    val mirrorFrozen = mainMirrorManager?.isFrozen?.collectAsState()?.value ?: false
    // Trackpad-only mode comes from the static mirror config, not from a manager flow, so it is
    // known even when mainMirrorManager is null.
    val mirrorTrackpadOnlyMode = mainMirrorConfig.trackpadOnlyMode

    // One remembered LaunchAnimationState is shared by the two effects, the back handler, the
    // board launch host, the wall widget and the overlay, so they all see the same phase, game and
    // bounds.
    val launchState = rememberLaunchAnimationState()
    // Remembered so the launch overlay keeps its painter cache across recompositions and
    // successive launches instead of starting empty each time.
    val painterCache = remember { OverlayPainterCache() }
    // Slide-launch state shared between the wall page and the confirmed-launch effect: a wall tap
    // without bounds may ask to skip the next launch sound.
    val skipNextLaunchSound = remember { mutableStateOf(false) }
    // The resource is read as a raw dp float and passed as the source corner radius, so the
    // animated cover starts with the same rounding as the wall thumbnail.
    val thumbnailRadiusDp = dimensionResource(R.dimen.platform_browser_last_played_cover_corner_radius).value
    // Bounds of the wall tile that was tapped. It stays null until the wall page reports them
    // with a launch request.
    val slideSettledForLaunch = remember { mutableStateOf<Rect?>(null) }
    // A provider rather than a number, so the spin angle is read only when the launch effect runs
    // and reflects the rotation at that moment.
    val slideSpinRotationProvider = remember { mutableStateOf<(() -> Float)?>(null) }
    // Restarts whenever wallConfirmedLaunch changes, including to null. It reads the slide state
    // as it stands at that point, so the wall page must set it before the confirmed launch is
    // delivered.
    LaunchedEffect(wallConfirmedLaunch) {
        wallSlideLaunch(
            launch = wallConfirmedLaunch,
            settingsState = settingsState,
            onWallLaunchSound = onWallLaunchStarted,
            wallLaunchAnimState = launchState,
            lastPlayedCoverCornerRadiusDp = thumbnailRadiusDp,
            onWallExecuteLaunch = onWallLaunchGame,
            onWallClearConfirmedLaunch = onWallConfirmedLaunchHandled,
            wallSkipNextLaunchSound = skipNextLaunchSound,
            wallSlideLaunchBounds = slideSettledForLaunch,
            wallSlideSpinRotation = slideSpinRotationProvider,
        )
    }
    // Runs again on every phase change, which lets launchState react to each new phase and reach
    // onWallLaunchGame when its logic calls for it.
    LaunchedEffect(launchState.phase) {
        launchPendingWallGame(
            wallLaunchAnimState = launchState,
            onWallExecuteLaunch = onWallLaunchGame,
        )
    }
    // Back is intercepted only while the intro video plays. It ends the video the same way the
    // player's own onFinished does, rather than navigating away.
    BackHandler(launchState.isPlayingVideo) {
        launchState.onVideoFinished()
    }

    // The board gets the id of the tile being launched and the busy flag, so its tiles can follow
    // the running launch. Board tile launches report through onWallTileLaunch directly and do not
    // set the wall's slide bounds.
    val launchHost = rememberBoardWidgetLaunchHost(
        animatingGameId = launchState.hiddenSourceGameId,
        isSuspended = launchState.isBusy,
        isDisabled = isWallFullscreen,
        onRequestLaunch = onWallTileLaunch,
    )

    // Children of this Box draw in order, so the launch overlay declared after the container
    // always sits above the widget pages.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        SecondaryScreenContainer(
            widgets = screenConfig.widgets,
            currentPageIndex = screenConfig.currentPageIndex,
            onPageChanged = onPageChanged,
            // Back, B and the open-virtual-screen binding hand the screens back.
            onDismiss = { onSwapScreens() },
            onOpenSettings = onOpenSettings,
            primaryBinding = settingsState.openVirtualScreenBinding ?: LauncherButtonBinding.X,
            secondaryBinding = settingsState.openSettingsBinding,
            allowOverlayNavigation = false,
            // Keys do not page while a launch animation or intro video runs.
            overlayVisible = launchState.isBusy,
            tabButtons = settingsState.settingsTabNavigationButtons,
            wallWidgetState = wallWidgetState,
            wallCallbacks = wallWidgetCallbacks,
            wallContent = { isPageActive, wallBottomInset ->
                WidgetsScreenWallContent(
                    activeGame = activeGameInfo,
                    wallPlatformState = wallContentState,
                    launchedGame = lastPlayedGame,
                    wallWidgetState = wallWidgetState,
                    onWallOpenGameAchievements = onWallPlatformGameSelected,
                    wallLaunchAnimState = launchState,
                    // A confirmed launch not yet handled is still in flight.
                    isLaunchInFlight = wallConfirmedLaunch != null,
                    onWallResolveBeforeLaunch = onWallTileLaunch,
                    wallSkipNextLaunchSound = skipNextLaunchSound,
                    wallSlideLaunchBounds = slideSettledForLaunch,
                    wallSlideSpinRotation = slideSpinRotationProvider,
                ).invoke(isPageActive, wallBottomInset)
            },
            appDrawerContent = { isPageActive ->
                AppDrawerSlot(
                    homeUiState = homeUiState,
                    onAppClick = onAppClick,
                    onShortcutClick = onShortcutClick,
                    onAppLongClick = onAppLongClick,
                    onPinApp = onPinApp,
                    onTogglePinShortcut = onToggleShortcutPin,
                    onDeleteShortcut = onDeleteShortcut,
                    onSetPinnedSectionExpanded = onSetPinnedSectionExpanded,
                    onSetEmulatorsSectionExpanded = onSetEmulatorsSectionExpanded,
                    onSetGamesSectionExpanded = onSetGamesSectionExpanded,
                    onSetShortcutsSectionExpanded = onSetShortcutsSectionExpanded,
                    onSetAllAppsSectionExpanded = onSetAllAppsSectionExpanded,
                    onGetShortcutUsagePlatformNames = onLoadShortcutPlatforms,
                    onGetShortcutPlatformSelectionOptions = onLoadShortcutPlatformOptions,
                    onApplyShortcutPlatformSelections = onApplyShortcutPlatforms,
                    onUninstallApp = onUninstallApp,
                    onSwapScreens = onSwapScreens,
                    onOpenSystemSettings = onOpenSystemSettings,
                    onVolumeAdjustStart = onVolumeAdjustStart,
                    onVolumeAdjustStop = onVolumeAdjustStop,
                ).invoke(isPageActive)
            },
            mirrorContent = { isPageActive ->
                MainScreenMirrorSlot(
                    mainScreenMirrorManager = mainMirrorManager,
                    screenMode = screenSwapConfig,
                    mainScreenMirrorConfig = mainMirrorConfig,
                ).invoke(isPageActive)
            },
            boardContent = {
                BoardWidgetLaunchSlot(
                    boardWidgetLaunchHost = launchHost,
                    externalWidgetBoardConfig = externalBoardConfig,
                    externalAppWidgetHostManager = externalAppWidgetHost,
                    boardWidgetRegistry = boardRegistry,
                    onReorderExternalWidgets = onSaveBoardAssignments,
                    onDeleteExternalWidget = onRemoveExternalWidget,
                    onReconfigureExternalWidget = onConfigureExternalWidget,
                ).invoke()
            },
            externalWidgetBoardConfig = externalBoardConfig,
            boardWidgetRegistry = boardRegistry,
            isBoardEnabled = supportsAppWidgets,
            onSlotAssign = onAssignBoardWidget,
            onSlotAction = onPickExternalWidget,
            mirrorState = MirrorWidgetState(
                isCaptureEnabled = mirrorCaptureEnabled,
                isFrozen = mirrorFrozen,
                isTrackpadOnly = mirrorTrackpadOnlyMode,
            ),
            // The mirror's bar actions exist only when a manager is present.
            mirrorCallbacks = mainMirrorManager?.let { manager -> remember(manager) { WidgetsScreenMirrorCallbacks(manager) } },
        )
        WallLaunchOverlay(
            launchState = launchState,
            settingsState = settingsState,
            painterCache = painterCache,
        )
    }
}

/**
 * Gives the thumbnail corner radius only when the launch started from the exact rect where the
 * slide settled, and null otherwise. Rect compares by value, so bounds of (10, 20, 110, 170) on
 * both sides with a radius of 12 give 12f. A one-pixel difference, or null launch bounds, gives
 * null.
 */
fun slideLaunchCornerRadiusDp(
    launchBounds: Rect?,
    slideLaunchBounds: Rect?,
    thumbnailRadiusDp: Float,
): Float? {
    if (launchBounds == null || launchBounds != slideLaunchBounds) return null
    return thumbnailRadiusDp
}

/**
 * Composes up to three layers in order: the animated cover, the black input-blocking backdrop, and
 * the intro video. Each appears only for the phase and state of launchState that needs it.
 */
@Composable
private fun WallLaunchOverlay(
    launchState: LaunchAnimationState,
    settingsState: SettingsUiState,
    painterCache: OverlayPainterCache,
) {
    val launchingGame = launchState.game
    val launchingBounds = launchState.bounds
    // The game and bounds are copied to locals first so the null checks smart-cast; properties
    // read straight from launchState would not. The cover is drawn only while animating and only
    // when both are set.
    if (launchState.isAnimating && launchingGame != null && launchingBounds != null) {
        // The target size is worked out from the screen height in dp alone, taken from the current
        // configuration on each recomposition.
        val screenHeightDp = LocalConfiguration.current.screenHeightDp.toFloat()
        val targetSize: LaunchAnimationTargetSize = calculateLaunchAnimationTargetSize(
            baseCardHeight = Dp(screenHeightDp),
        )
        // The cover grows from the tapped tile's bounds to the target size, keeping the source
        // radius and spin so the start matches the tile. Visibility and the end of the animation
        // are reported back to launchState.
        GameLaunchOverlay(
            game = launchingGame,
            startRect = launchingBounds,
            targetHeightPx = targetSize.heightPx,
            targetWidthPx = targetSize.widthPx,
            appFont = settingsState.appFont,
            fontSizeScale = settingsState.fontSizeScale,
            style = launchState.style,
            overlayCache = painterCache,
            sourceCornerRadiusDp = launchState.sourceCornerRadiusDp,
            sourceCoverDecodeSize = launchState.sourceCoverDecodeSize,
            onSourceCardReproduced = remember(launchState) { WallLaunchOverlayCardReproduced(launchState) },
            sourceSpinRotationDeg = launchState.sourceSpinRotationDeg,
            onAnimationEnd = { launchState.onAnimationEnded() },
        )
    }

    // Black backdrop during the video and launching phases that blocks all
    // wall-screen input.
    if (launchState.phase == PreLaunchPhase.Video
        || launchState.phase == PreLaunchPhase.Launching
    ) {
        // Declared after GameLaunchOverlay, so during the Video and Launching phases this backdrop
        // covers any cover still on screen and swallows every pointer event aimed at the pages
        // below.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .consumeAllPointerInput(),
        )
    }

    // The URI is copied to a local so the null check smart-casts. The video is composed last,
    // above the black backdrop, and calls onVideoFinished like the back handler does.
    val uri = launchState.introVideoUri
    if (launchState.isPlayingVideo && uri != null) {
        IntroVideoOverlay(videoUri = uri, onFinished = { launchState.onVideoFinished() })
    }
}
