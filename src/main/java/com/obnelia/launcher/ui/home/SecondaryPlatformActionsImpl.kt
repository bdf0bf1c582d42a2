/*
 * Routes platform actions raised on the secondary screen to the home, settings and
 * platform-options view models and to the dual-screen manager. Screen changes are made as copies
 * of the settings state, so the active platform screen and the item being edited change together.
 * The actions that add folders, remove folders, update, delete, reorder or run the platform wizard
 * have empty bodies. Adding a platform only shows a toast.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.entities.RomFolder
import com.obnelia.launcher.data.models.PlatformUpdateOptions
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.managers.PlatformNavigation
import com.obnelia.launcher.ui.home.actions.PlatformActions
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.PlatformOptionsViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

/**
 * Holds no state of its own; each call goes straight to an injected view model or to the
 * dual-screen manager taken from factory.
 */
internal class SecondaryPlatformActionsImpl(
    private val secondaryCallbacks: SecondaryActivityCallbacks,
    private val settingsViewModel: SettingsViewModel,
    private val homeViewModel: HomeViewModel,
    private val factory: HomeActionsFactory,
    private val platformOptionsViewModel: PlatformOptionsViewModel,
) : PlatformActions {
    /**
     * Gives the user visible feedback, while the other unsupported actions below return Unit
     * without any sign.
     */
    override fun onAddPlatform() {
        secondaryCallbacks.showToast("Not supported on second screen")
    }

    /**
     * Opens the edit screen for this platform and clears the collection fields, so both edit
     * targets are never set after this call.
     */
    override fun onPlatformClick(platform: PlatformWithDetails) {
        settingsViewModel.updateSettingsState { state ->
            state.copy(
                activePlatformScreen = PlatformScreen.Edit,
                editingPlatform = platform,
                editingCollection = null,
                isCreatingCollection = false,
            )
        }
    }

    override fun onRefreshPlatform(platform: PlatformWithDetails) {
        homeViewModel.refreshPlatformRoms(platform.platform.id)
    }

    /**
     * For example, switching to List clears editingPlatform, editingCollection and
     * isCreatingCollection. Switching to Edit keeps editingPlatform but drops the collection
     * fields.
     */
    override fun onChangePlatformScreen(screen: PlatformScreen) {
        // Keep the edited platform/collection only when the matching edit screen is shown
        settingsViewModel.updateSettingsState { state ->
            state.copy(
                activePlatformScreen = screen,
                editingPlatform = if (screen == PlatformScreen.Edit) state.editingPlatform else null,
                editingCollection = if (screen == PlatformScreen.EditCollection) state.editingCollection else null,
                isCreatingCollection = if (screen == PlatformScreen.EditCollection) state.isCreatingCollection else false,
            )
        }
    }

    /**
     * Sets the active platform before updating the dual-screen manager's active game, so that
     * update runs after the platform switch.
     */
    override fun onPlatformChanged(platformId: String) {
        homeViewModel.setActivePlatform(platformId)
        homeViewModel.updateActiveGameInDualScreenManager()
    }

    override fun onPlatformNavigation(navigation: PlatformNavigation) {
        factory.dualScreenManager.setPlatformNavigation(navigation)
    }

    override fun setNavigablePlatforms(platforms: List<PlatformWithDetails>) {
        homeViewModel.setNavigablePlatforms(platforms)
    }

    override fun setCurrentGameViewMode(mode: GameViewMode) {
        homeViewModel.setCurrentGameViewMode(mode)
    }

    override fun onPreloadPlatformForBrowser(platformId: String?, immediate: Boolean) {
        // A null id (no platform under the browser's focus) preloads nothing.
        if (platformId != null) homeViewModel.preloadPlatformForBrowser(platformId, immediate)
    }

    override fun onExitToPlatforms() {
        homeViewModel.prepareExitToPlatforms()
    }

    override fun onOpenPlatformOptions(platform: PlatformWithDetails) {
        platformOptionsViewModel.openPlatformOptions(platform)
    }

    override fun onDismissPlatformOptions() {
        platformOptionsViewModel.dismissPlatformOptions()
    }

    // === Stubbed items on the secondary activity ============================

    override fun onAddFolder(platform: PlatformWithDetails) = Unit
    override fun onRemoveFolder(platform: PlatformWithDetails, folder: RomFolder) = Unit
    /**
     * Takes every edited field to satisfy PlatformActions and discards them all; no platform is
     * changed from this screen.
     */
    override fun onUpdatePlatform(
        platformWithDetails: PlatformWithDetails,
        displayName: String,
        emulatorPackage: String,
        coreName: String,
        playerUniqueId: String?,
        aspectRatio: Float,
        backgroundUri: String?,
        logoUri: String?,
        iconUri: String?,
        backgroundMusicUri: String?,
        includeSubfolders: Boolean,
        displayPreference: String,
        updateOptions: PlatformUpdateOptions,
    ) = Unit

    override fun onDeletePlatform(platform: PlatformWithDetails) = Unit
    override fun onTriggerPlatformWizard() = Unit
    override fun onReorderPlatforms(orderedIds: List<String>) = Unit
}
