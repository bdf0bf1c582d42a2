/*
 * Routes app-drawer events to the home and settings view models and to activity callbacks, and
 * keeps no state of its own. Drawer visibility, section expansion, cache invalidation, shortcut
 * platform queries and volume or brightness adjustment all go to HomeViewModel. Pinning goes to
 * SettingsViewModel, while uninstalling and opening system settings go to ActivityCallbacks.
 * Launching an app or a shortcut is the only path with two steps: it fades out the background
 * music first, then asks HomeViewModel to launch on the display the activity currently reports.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.ui.home.actions.AppDrawerActions
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

class AppDrawerActionsImpl(
    private val homeViewModel: HomeViewModel,
    private val factory: HomeActionsFactory,
    private val activityCallbacks: ActivityCallbacks,
    private val settingsViewModel: SettingsViewModel
) : AppDrawerActions {

    override fun onOpenAppDrawer() = homeViewModel.openAppDrawer()
    override fun onCloseAppDrawer() = homeViewModel.closeAppDrawer()
    override fun onToggleAppDrawer() = homeViewModel.toggleAppDrawer()

    override fun onSetPinnedSectionExpanded(expanded: Boolean) =
            homeViewModel.setAppDrawerPinnedSectionExpanded(expanded)

    override fun onSetEmulatorsSectionExpanded(expanded: Boolean) =
            homeViewModel.setAppDrawerEmulatorsSectionExpanded(expanded)

    override fun onSetGamesSectionExpanded(expanded: Boolean) =
            homeViewModel.setAppDrawerGamesSectionExpanded(expanded)

    override fun onSetShortcutsSectionExpanded(expanded: Boolean) =
            homeViewModel.setAppDrawerShortcutsSectionExpanded(expanded)

    override fun onSetAllAppsSectionExpanded(expanded: Boolean) =
            homeViewModel.setAppDrawerAllAppsSectionExpanded(expanded)

    /**
     * Only the given platform's cached game list is invalidated, and the id is passed on
     * unchanged.
     */
    override fun onAndroidAppsChanged(platformId: String) =
            homeViewModel.invalidatePlatformGamesCache(platformId)

    /**
     * The music fade is requested before the launch call. The display id is read at the moment of
     * the call rather than stored, so the launch targets whatever display the activity reports
     * then.
     */
    override fun onLaunchApp(app: InstalledApp) {
        factory.backgroundMusicManager.fadeOutAndPause(true)
        homeViewModel.launchApp(app, activityCallbacks.getDisplayId())
    }

    /**
     * Shortcuts follow the same fade-then-launch order as apps.
     */
    override fun onLaunchShortcut(shortcut: com.obnelia.launcher.data.models.LauncherShortcutItem) {
        factory.backgroundMusicManager.fadeOutAndPause(true)
        homeViewModel.launchShortcut(shortcut, activityCallbacks.getDisplayId())
    }

    override fun onUninstallApp(app: InstalledApp) =
            activityCallbacks.uninstallApp(app)

    /**
     * Pins are keyed by package name, so two InstalledApp values with the same packageName toggle
     * the same pin.
     */
    override fun onTogglePinApp(app: InstalledApp) =
            settingsViewModel.toggleAppPin(app.packageName)

    /**
     * Shortcuts are pinned by passing the whole item, not a single key field.
     */
    override fun onTogglePinShortcut(shortcut: com.obnelia.launcher.data.models.LauncherShortcutItem) =
            settingsViewModel.toggleShortcutPin(shortcut)

    override fun onDeleteShortcut(shortcut: com.obnelia.launcher.data.models.LauncherShortcutItem) =
            homeViewModel.deleteShortcut(shortcut)

    /**
     * This is a suspend call, so it must run inside a coroutine, and the list comes straight from
     * HomeViewModel.
     */
    override suspend fun onGetShortcutUsagePlatformNames(
        shortcut: com.obnelia.launcher.data.models.LauncherShortcutItem
    ): List<String> = homeViewModel.getShortcutUsagePlatformNames(shortcut)

    override suspend fun onGetShortcutPlatformSelectionOptions(
        shortcut: com.obnelia.launcher.data.models.LauncherShortcutItem
    ): List<com.obnelia.launcher.data.models.ShortcutPlatformSelectionOption> =
        homeViewModel.getShortcutPlatformSelectionOptions(shortcut)

    /**
     * The selected ids are handed over as a Set, so duplicate ids collapse before they reach
     * HomeViewModel.
     */
    override fun onApplyShortcutPlatformSelections(
        shortcut: com.obnelia.launcher.data.models.LauncherShortcutItem,
        selectedPlatformIds: Set<String>
    ) = homeViewModel.applyShortcutPlatformSelections(shortcut, selectedPlatformIds)

    override fun onOpenSystemSettings() =
            activityCallbacks.openSystemSettings()

    /**
     * The delta is forwarded unchanged; its sign and size are interpreted by HomeViewModel.
     * Stopping is a separate call that takes no argument.
     */
    override fun onVolumeAdjustStart(delta: Int) =
            homeViewModel.startVolumeAdjust(delta)

    override fun onVolumeAdjustStop() =
            homeViewModel.stopVolumeAdjust()

    override fun onBrightnessAdjustStart(delta: Int) =
            homeViewModel.startBrightnessAdjust(delta)

    override fun onBrightnessAdjustStop() =
            homeViewModel.stopBrightnessAdjust()
}
