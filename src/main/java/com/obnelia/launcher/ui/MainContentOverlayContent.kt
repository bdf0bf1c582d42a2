/*
 * Shows the virtual-screen overlay by handing VirtualOverlay its button bindings from settings,
 * the current home state and callbacks. Each callback passes a user action on to the home or
 * settings view model, the activity callbacks or the navigation controller. The class keeps these
 * collaborators as constructor values, and its composable invoke operator is its only entry point,
 * so an instance is called like a function from composition. Dismissing pops the back stack, and
 * app or shortcut launches go through two private helpers that add the display id.
 */
package com.obnelia.launcher.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.input.LauncherButtonBinding
import com.obnelia.launcher.managers.ExternalAppWidgetHostManager
import com.obnelia.launcher.navigation.AppRoute
import com.obnelia.launcher.ui.home.ActivityCallbacks
import com.obnelia.launcher.ui.home.HomeUiState
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.WallPlatformContentState
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import com.obnelia.launcher.ui.screens.VirtualOverlay
import com.obnelia.launcher.ui.secondary.WallWidgetCallbacks
import com.obnelia.launcher.ui.secondary.WallWidgetState
import com.obnelia.launcher.ui.secondary.widgets.board.BoardWidgetRegistry

/**
 * Every dependency is fixed at construction. Only homeState is a Compose State, so it is the one
 * input read afresh each time invoke composes, while combinedSettingsState stays the snapshot
 * given to this instance.
 */
internal class MainContentOverlayContent(
    private val navController: NavHostController,
    private val combinedSettingsState: SettingsUiState,
    private val homeViewModel: HomeViewModel,
    private val activityCallbacks: ActivityCallbacks,
    private val settingsViewModel: SettingsViewModel,
    private val externalAppWidgetHostManager: ExternalAppWidgetHostManager?,
    private val boardWidgetRegistry: BoardWidgetRegistry,
    private val wallPlatformState: WallPlatformContentState?,
    private val wallWidgetState: WallWidgetState,
    private val wallWidgetCallbacks: WallWidgetCallbacks,
    private val retroAchievementsOverlayViewModel: RetroAchievementsOverlayViewModel,
    private val homeState: State<HomeUiState>,
) {
    /**
     * Reading homeState.value inside this composable means a change to the home state recomposes
     * the overlay with the new value.
     */
    @Composable
    operator fun invoke() {
        // Opening settings first pops the overlay and then navigates, so Settings takes the
        // overlay's place on the back stack instead of sitting above it. A null
        // open-virtual-screen binding falls back to X, while the settings binding is passed
        // through unchanged. The board is enabled only when a widget host manager exists and
        // reports app widget support, so a null manager gives false. Both shortcut loaders are new
        // objects bound to homeViewModel and are created on every composition.
        VirtualOverlay(
            onDismiss = {
                navController.popBackStack()
            },
            onOpenSettings = {
                navController.popBackStack()
                navController.navigate(AppRoute.Settings.route)
            },
            primaryBinding = combinedSettingsState.openVirtualScreenBinding ?: LauncherButtonBinding.X,
            secondaryBinding = combinedSettingsState.openSettingsBinding,
            tabButtons = combinedSettingsState.settingsTabNavigationButtons,
            homeState = homeState.value,
            onAppClick = { launchApp(homeViewModel, activityCallbacks, it) },
            onShortcutClick = { launchShortcut(homeViewModel, activityCallbacks, it) },
            onAppLongClick = { _ ->
                // Intentionally a no-op.
            },
            onPinApp = { settingsViewModel.toggleAppPin(it.packageName) },
            onTogglePinShortcut = { settingsViewModel.toggleShortcutPin(it) },
            onDeleteShortcut = { homeViewModel.deleteShortcut(it) },
            onGetShortcutUsagePlatformNames = ShortcutUsagePlatformNamesLoader(homeViewModel)::invoke,
            onGetShortcutPlatformSelectionOptions = ShortcutPlatformSelectionOptionsLoader(homeViewModel)::invoke,
            onApplyShortcutPlatformSelections = { shortcut, platformIds ->
                homeViewModel.applyShortcutPlatformSelections(shortcut, platformIds)
            },
            onUninstallApp = { activityCallbacks.uninstallApp(it) },
            onOpenSystemSettings = { activityCallbacks.openSystemSettings() },
            onVolumeAdjustStart = { direction -> homeViewModel.startVolumeAdjust(direction) },
            onVolumeAdjustStop = { homeViewModel.stopVolumeAdjust() },
            onSetPinnedSectionExpanded = { homeViewModel.setAppDrawerPinnedSectionExpanded(it) },
            onSetEmulatorsSectionExpanded = { homeViewModel.setAppDrawerEmulatorsSectionExpanded(it) },
            onSetGamesSectionExpanded = { homeViewModel.setAppDrawerGamesSectionExpanded(it) },
            onSetShortcutsSectionExpanded = { homeViewModel.setAppDrawerShortcutsSectionExpanded(it) },
            onSetAllAppsSectionExpanded = { homeViewModel.setAppDrawerAllAppsSectionExpanded(it) },
            externalAppWidgetHostManager = externalAppWidgetHostManager,
            boardWidgetRegistry = boardWidgetRegistry,
            isBoardEnabled = externalAppWidgetHostManager?.supportsAppWidgets() ?: false,
            wallPlatformState = wallPlatformState,
            wallWidgetState = wallWidgetState,
            wallCallbacks = wallWidgetCallbacks,
            onWallOpenGameAchievements = { game ->
                retroAchievementsOverlayViewModel.openWallGameAchievementsOverlay(game)
            },
            onWallResolveBeforeLaunch = { option, anchorBounds ->
                activityCallbacks.resolveBeforeLaunch(option, anchorBounds)
            },
        )
    }

    /**
     * activityCallbacks.getDisplayId() is read when the app is launched, not when the overlay is
     * composed, so the launch uses the display id current at that moment.
     */
    private fun launchApp(homeViewModel: HomeViewModel, activityCallbacks: ActivityCallbacks, app: InstalledApp) {
        // The parameters shadow the homeViewModel and activityCallbacks fields of the same names,
        // and invoke passes exactly those fields, so the effect matches using the fields directly.
        homeViewModel.launchApp(app, activityCallbacks.getDisplayId())
    }

    /**
     * Shortcut counterpart of launchApp, wired to onShortcutClick, with the same field shadowing.
     */
    private fun launchShortcut(homeViewModel: HomeViewModel, activityCallbacks: ActivityCallbacks, shortcut: LauncherShortcutItem) {
        // The display id is fetched at click time here too, so both launch paths target the same
        // display.
        homeViewModel.launchShortcut(shortcut, activityCallbacks.getDisplayId())
    }
}
