/*
 * Declares the callbacks the app drawer UI invokes: opening and closing the drawer, launching,
 * pinning and deleting apps and shortcuts, section expansion, and system controls. Every member is
 * abstract, so an implementer must supply all of them.
 */
package com.obnelia.launcher.ui.home.actions

import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.data.models.ShortcutPlatformSelectionOption

interface AppDrawerActions {
    fun onOpenAppDrawer()
    fun onCloseAppDrawer()
    fun onToggleAppDrawer()
    fun onLaunchApp(app: InstalledApp)
    fun onTogglePinApp(app: InstalledApp)
    fun onLaunchShortcut(shortcut: LauncherShortcutItem)
    fun onTogglePinShortcut(shortcut: LauncherShortcutItem)
    fun onDeleteShortcut(shortcut: LauncherShortcutItem)
    fun onApplyShortcutPlatformSelections(
        shortcut: LauncherShortcutItem,
        selectedPlatformIds: Set<String>,
    )
    /**
     * Suspends until the options are produced, so it must be called from a coroutine rather than
     * from a plain click handler.
     */
    suspend fun onGetShortcutPlatformSelectionOptions(
        shortcut: LauncherShortcutItem,
    ): List<ShortcutPlatformSelectionOption>
    suspend fun onGetShortcutUsagePlatformNames(
        shortcut: LauncherShortcutItem,
    ): List<String>
    fun onSetAllAppsSectionExpanded(expanded: Boolean)
    fun onSetPinnedSectionExpanded(expanded: Boolean)
    fun onSetGamesSectionExpanded(expanded: Boolean)
    fun onSetEmulatorsSectionExpanded(expanded: Boolean)
    fun onSetShortcutsSectionExpanded(expanded: Boolean)
    fun onOpenSystemSettings()
    fun onUninstallApp(app: InstalledApp)
    /**
     * Takes a signed delta and has a matching stop callback, unlike the one-shot setters above.
     */
    fun onBrightnessAdjustStart(delta: Int)
    fun onBrightnessAdjustStop()
    fun onVolumeAdjustStart(delta: Int)
    fun onVolumeAdjustStop()
    fun onAndroidAppsChanged(platformId: String)
}
