/*
 * Serves app drawer events for the secondary display by forwarding drawer visibility, section
 * expansion, launches and volume or brightness adjustments to HomeViewModel. Launches pass the
 * display id from SecondaryActivityCallbacks so apps and shortcuts open on that display. Editing
 * actions such as pinning, deleting, uninstalling and shortcut platform assignment do nothing
 * here, and the shortcut queries return empty lists.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.data.models.ShortcutPlatformSelectionOption
import com.obnelia.launcher.ui.home.actions.AppDrawerActions
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel

internal class SecondaryAppDrawerActionsImpl(
    private val homeViewModel: HomeViewModel,
    private val secondaryCallbacks: SecondaryActivityCallbacks
) : AppDrawerActions {

    override fun onOpenAppDrawer() {
        homeViewModel.openAppDrawer()
    }

    override fun onCloseAppDrawer() {
        homeViewModel.closeAppDrawer()
    }

    override fun onToggleAppDrawer() {
        homeViewModel.toggleAppDrawer()
    }

    override fun onSetPinnedSectionExpanded(expanded: Boolean) {
        homeViewModel.setAppDrawerPinnedSectionExpanded(expanded)
    }

    override fun onSetEmulatorsSectionExpanded(expanded: Boolean) {
        homeViewModel.setAppDrawerEmulatorsSectionExpanded(expanded)
    }

    override fun onSetGamesSectionExpanded(expanded: Boolean) {
        homeViewModel.setAppDrawerGamesSectionExpanded(expanded)
    }

    override fun onSetShortcutsSectionExpanded(expanded: Boolean) {
        homeViewModel.setAppDrawerShortcutsSectionExpanded(expanded)
    }

    override fun onSetAllAppsSectionExpanded(expanded: Boolean) {
        homeViewModel.setAppDrawerAllAppsSectionExpanded(expanded)
    }

    /**
     * Only that platform's games cache is invalidated; no reload is started here.
     */
    override fun onAndroidAppsChanged(platformId: String) {
        homeViewModel.invalidatePlatformGamesCache(platformId)
    }

    override fun onLaunchApp(app: InstalledApp) {
        // displayId is read from secondaryCallbacks on every launch and is not stored by this
        // class.
        homeViewModel.launchApp(app, secondaryCallbacks.displayId)
    }

    override fun onLaunchShortcut(shortcut: LauncherShortcutItem) {
        homeViewModel.launchShortcut(shortcut, secondaryCallbacks.displayId)
    }

    /**
     * Accepts and ignores the selections, so no shortcut platform mapping changes from this
     * drawer.
     */
    override fun onApplyShortcutPlatformSelections(
        shortcut: LauncherShortcutItem,
        selectedPlatformIds: Set<String>
    ) = Unit

    /**
     * Both queries return empty lists, so callers get no platform names or selection options from
     * this drawer.
     */
    override suspend fun onGetShortcutUsagePlatformNames(shortcut: LauncherShortcutItem): List<String> = emptyList()

    override suspend fun onGetShortcutPlatformSelectionOptions(shortcut: LauncherShortcutItem): List<ShortcutPlatformSelectionOption> = emptyList()

    override fun onOpenSystemSettings() {
        secondaryCallbacks.openSystemSettings()
    }

    override fun onDeleteShortcut(shortcut: LauncherShortcutItem) = Unit

    override fun onTogglePinApp(app: InstalledApp) = Unit

    override fun onTogglePinShortcut(shortcut: LauncherShortcutItem) = Unit

    override fun onUninstallApp(app: InstalledApp) = Unit

    /**
     * Adjustment is split into start and stop calls; the delta is given only at start, and the
     * stop call carries none.
     */
    override fun onVolumeAdjustStart(delta: Int) {
        homeViewModel.startVolumeAdjust(delta)
    }

    override fun onVolumeAdjustStop() {
        homeViewModel.stopVolumeAdjust()
    }

    override fun onBrightnessAdjustStart(delta: Int) {
        homeViewModel.startBrightnessAdjust(delta)
    }

    override fun onBrightnessAdjustStop() {
        homeViewModel.stopBrightnessAdjust()
    }

}
