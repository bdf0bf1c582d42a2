/*
 * Builds the overlay that acts as a virtual secondary screen by feeding view-model state and
 * caller callbacks into a single SecondaryScreenContainer, which pages between the configured
 * widgets, the wall, the app drawer and the external widget board. The view model supplies the
 * widget pages, the current page index, the active and launched game, and the board configuration,
 * each collected as Compose state so that any new emission recomposes the overlay. Only two
 * actions return to the view model: page changes go to updatePageIndex and board slot moves go to
 * reorderExternalWidgetSlots. Every other action is passed unchanged to the caller's lambdas, and
 * everything else, such as the home state for the drawer, comes in as parameters.
 */
package com.obnelia.launcher.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.hilt.navigation.compose.hiltViewModel

import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.input.LauncherButtonBinding
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.managers.ExternalAppWidgetHostManager
import com.obnelia.launcher.ui.home.AppDrawerContent
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.HomeUiState
import com.obnelia.launcher.ui.home.WallPlatformContentState
import com.obnelia.launcher.ui.home.WallViewContent
import com.obnelia.launcher.ui.secondary.PlaceholderWidget
import com.obnelia.launcher.ui.secondary.SecondaryScreenContainer
import com.obnelia.launcher.ui.secondary.WallWidgetCallbacks
import com.obnelia.launcher.ui.secondary.WallWidgetState
import com.obnelia.launcher.ui.secondary.widgets.BoardWidgetType
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardPage
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId
import com.obnelia.launcher.ui.secondary.widgets.board.BoardWidgetRegistry
import com.obnelia.launcher.ui.secondary.widgets.board.LocalBoardWidgetLaunchHost
import com.obnelia.launcher.ui.secondary.widgets.board.rememberBoardWidgetLaunchHost

/**
 * Virtual secondary screen overlay.
 *
 * Hosts the secondary screen widgets, the wall, the app drawer and the
 * external widget board inside a [SecondaryScreenContainer].
 */
@Composable
fun VirtualOverlay(
    onDismiss: () -> Unit,
    onOpenSettings: () -> Unit,
    primaryBinding: LauncherButtonBinding = LauncherButtonBinding.X,
    secondaryBinding: LauncherButtonBinding = LauncherButtonBinding.Start,
    tabButtons: SettingsTabNavigationButtons = SettingsTabNavigationButtons.L2R2,
    overlayVisible: Boolean = false,
    modifier: Modifier = Modifier,
    homeState: HomeUiState? = null,
    onAppClick: (InstalledApp) -> Unit = {},
    onShortcutClick: (com.obnelia.launcher.data.models.LauncherShortcutItem) -> Unit = {},
    onAppLongClick: (InstalledApp) -> Unit = {},
    onPinApp: (InstalledApp) -> Unit = {},
    onTogglePinShortcut: (com.obnelia.launcher.data.models.LauncherShortcutItem) -> Unit = {},
    onDeleteShortcut: (com.obnelia.launcher.data.models.LauncherShortcutItem) -> Unit = {},
    onGetShortcutUsagePlatformNames: suspend (com.obnelia.launcher.data.models.LauncherShortcutItem) -> List<String> = { emptyList() },
    onGetShortcutPlatformSelectionOptions: suspend (com.obnelia.launcher.data.models.LauncherShortcutItem) -> List<com.obnelia.launcher.data.models.ShortcutPlatformSelectionOption> = { emptyList() },
    onApplyShortcutPlatformSelections: (com.obnelia.launcher.data.models.LauncherShortcutItem, Set<String>) -> Unit = { _, _ -> },
    onUninstallApp: (InstalledApp) -> Unit = {},
    onOpenSystemSettings: () -> Unit = {},
    onVolumeAdjustStart: (Int) -> Unit = {},
    onVolumeAdjustStop: () -> Unit = {},
    onSetPinnedSectionExpanded: (Boolean) -> Unit = {},
    onSetEmulatorsSectionExpanded: (Boolean) -> Unit = {},
    onSetGamesSectionExpanded: (Boolean) -> Unit = {},
    onSetShortcutsSectionExpanded: (Boolean) -> Unit = {},
    onSetAllAppsSectionExpanded: (Boolean) -> Unit = {},
    externalAppWidgetHostManager: ExternalAppWidgetHostManager? = null,
    boardWidgetRegistry: BoardWidgetRegistry? = null,
    onDeleteExternalWidget: (ExternalWidgetSlotId) -> Unit = {},
    onReconfigureExternalWidget: (ExternalWidgetSlotId) -> Unit = {},
    onSlotAction: (ExternalWidgetSlotId) -> Unit = {},
    onSlotAssign: (ExternalWidgetSlotId, BoardWidgetType) -> Unit = { _, _ -> },
    isBoardEnabled: Boolean = false,
    wallPlatformState: WallPlatformContentState? = null,
    wallWidgetState: WallWidgetState = WallWidgetState(),
    wallCallbacks: WallWidgetCallbacks? = null,
    onWallOpenGameAchievements: (DualScreenManager.GameInfo) -> Unit = {},
    onWallResolveBeforeLaunch: (GameTile, Rect?) -> Unit = { _, _ -> },
    viewModel: VirtualSecondaryViewModel = hiltViewModel(),
) {
    // The container does not own the page index. It reports a change through onPageChanged,
    // updatePageIndex updates the view model, and screenConfig emits a new value that recomposes
    // the container with that index. The widget list and the index are both read from this one
    // value, so a single recomposition never pairs pages from one configuration with an index from
    // another.
    val widgets by viewModel.screenConfig.collectAsState()
    // Both game values are passed only to WallViewContent: activeGame as its activeGamePackage and
    // launchedGame under its own name.
    val activeGame by viewModel.activeGame.collectAsState()
    val launchedGame by viewModel.launchedGame.collectAsState()
    // This one collected snapshot goes both to the container, which handles slot assign and
    // action, and to ExternalWidgetBoardPage, so the two always render the same board layout.
    val externalWidgetBoardConfig by viewModel.externalWidgetBoardConfig.collectAsState()
    // The host is remembered, so the same instance is kept across recompositions. Its
    // resolve-before-launch callback is the same onWallResolveBeforeLaunch the wall uses, so
    // launches from the board and from the wall reach the caller through one path.
    val boardWidgetLaunchHost = rememberBoardWidgetLaunchHost(
        null,
        onRequestLaunch = onWallResolveBeforeLaunch,
    )

    // allowOverlayNavigation is always true here. In the wall lambda, onResolveBeforeLaunch drops
    // its second argument and reports null bounds, while onResolveBeforeLaunchBounds forwards the
    // Rect. The caller's single callback therefore receives either null or real bounds depending
    // on which path the wall uses. wallBottomInset comes from the container and is handed straight
    // to the wall.
    SecondaryScreenContainer(
        widgets = widgets.widgets,
        currentPageIndex = widgets.currentPageIndex,
        onPageChanged = { viewModel.updatePageIndex(it) },
        onDismiss = onDismiss,
        onOpenSettings = onOpenSettings,
        primaryBinding = primaryBinding,
        secondaryBinding = secondaryBinding,
        allowOverlayNavigation = true,
        overlayVisible = overlayVisible,
        tabButtons = tabButtons,
        wallWidgetState = wallWidgetState,
        wallCallbacks = wallCallbacks,
        wallContent = { stripButtons, wallBottomInset ->
            WallViewContent(
                activeGame = activeGame,
                wallPlatformState = wallPlatformState,
                launchedGame = launchedGame,
                wallWidgetState = wallWidgetState,
                onOpenAchievements = onWallOpenGameAchievements,
                onPlatformGameSelected = { game, _ ->
                    onWallResolveBeforeLaunch(game, null)
                },
                onPlatformGameBoundsChanged = onWallResolveBeforeLaunch,
                bottomChromeInset = wallBottomInset,
            )
        },
        appDrawerContent = { isVisible ->
            if (homeState != null) {
                // This branch is used only when homeState is non-null, and every list and
                // section-expanded flag is read from it. isVisible comes from the container's
                // lambda argument, so the drawer knows when its page is showing.
                // showExpandedDrawer is fixed to false. The drawer's onDismiss is the same
                // callback the container receives, so dismissing from the drawer closes the whole
                // overlay. The drawer's pin-shortcut action is wired to onTogglePinShortcut.
                AppDrawerContent(
                    installedApps = homeState.installedApps,
                    pinnedApps = homeState.pinnedApps,
                    pinnedShortcutApps = homeState.pinnedShortcutApps,
                    emulatorApps = homeState.emulatorApps,
                    gameApps = homeState.gameApps,
                    shortcutApps = homeState.shortcutApps,
                    otherApps = homeState.otherApps,
                    hasShortcutHostPermission = homeState.hasShortcutHostPermission,
                    isLaunching = homeState.isAppLaunching,
                    isVisible = isVisible,
                    pinnedSectionExpanded = homeState.appDrawerPinnedSectionExpanded,
                    emulatorsSectionExpanded = homeState.appDrawerEmulatorsSectionExpanded,
                    gamesSectionExpanded = homeState.appDrawerGamesSectionExpanded,
                    shortcutsSectionExpanded = homeState.appDrawerShortcutsSectionExpanded,
                    allAppsSectionExpanded = homeState.appDrawerAllAppsSectionExpanded,
                    onAppClick = onAppClick,
                    onShortcutClick = onShortcutClick,
                    onAppLongClick = onAppLongClick,
                    onPinApp = onPinApp,
                    onPinShortcut = onTogglePinShortcut,
                    onDeleteShortcut = onDeleteShortcut,
                    onSetPinnedSectionExpanded = onSetPinnedSectionExpanded,
                    onSetEmulatorsSectionExpanded = onSetEmulatorsSectionExpanded,
                    onSetGamesSectionExpanded = onSetGamesSectionExpanded,
                    onSetShortcutsSectionExpanded = onSetShortcutsSectionExpanded,
                    onSetAllAppsSectionExpanded = onSetAllAppsSectionExpanded,
                    onGetShortcutUsagePlatformNames = onGetShortcutUsagePlatformNames,
                    onGetShortcutPlatformSelectionOptions = onGetShortcutPlatformSelectionOptions,
                    onApplyShortcutPlatformSelections = onApplyShortcutPlatformSelections,
                    onUninstallApp = onUninstallApp,
                    onDismiss = onDismiss,
                    showExpandedDrawer = false,
                    onOpenSystemSettings = onOpenSystemSettings,
                    onVolumeAdjustStart = onVolumeAdjustStart,
                    onVolumeAdjustStop = onVolumeAdjustStop,
                )
            } else {
                // homeState defaults to null, so callers that omit it get this titled placeholder
                // on the drawer page instead of an empty page.
                PlaceholderWidget(
                    title = "App Drawer",
                    icon = Icons.Default.Dashboard,
                )
            }
        },
        externalWidgetBoardConfig = externalWidgetBoardConfig,
        boardWidgetRegistry = boardWidgetRegistry,
        isBoardEnabled = isBoardEnabled,
        onSlotAssign = onSlotAssign,
        onSlotAction = onSlotAction,
        boardContent = {
            CompositionLocalProvider(
                LocalBoardWidgetLaunchHost provides boardWidgetLaunchHost
            ) {
                // This sits inside the CompositionLocalProvider so that board widgets lower in the
                // tree can read LocalBoardWidgetLaunchHost and launch through the host remembered
                // above. Slot reordering goes straight to the view model, while delete and
                // reconfigure go out to the caller. The widget host manager and the registry may
                // both be null, because their parameters default to null, and are passed through
                // as they are.
                ExternalWidgetBoardPage(
                    config = externalWidgetBoardConfig,
                    externalAppWidgetHostManager = externalAppWidgetHostManager,
                    boardWidgetRegistry = boardWidgetRegistry,
                    onReorderExternalWidgets = viewModel::reorderExternalWidgetSlots,
                    onDeleteExternalWidget = onDeleteExternalWidget,
                    onReconfigureExternalWidget = onReconfigureExternalWidget,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        },
        modifier = modifier,
    )
}
