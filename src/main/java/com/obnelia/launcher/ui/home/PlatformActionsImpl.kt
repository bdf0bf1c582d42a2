/*
 * Turns platform-related events from the home screen into changes on shared view-model state or
 * into background repository work. Moving around the platform settings editor is done by copying
 * SettingsViewModel's state with a new screen and new editing fields. Reorder, update, delete and
 * folder-removal work is launched on the IO dispatcher in the given scope and handed to private
 * top-level functions that reach the repository or HomeActionsFactory. Browser, navigation,
 * view-mode and options events go straight to HomeViewModel, the dual-screen manager or
 * PlatformOptionsViewModel.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.entities.RomFolder
import com.obnelia.launcher.data.models.PlatformUpdateOptions
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.managers.PlatformNavigation
import com.obnelia.launcher.ui.home.actions.PlatformActions
import com.obnelia.launcher.ui.home.settings.SettingsSection
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.PlatformOptionsViewModel
import com.obnelia.launcher.ui.home.viewmodels.ScrapingViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds no state of its own; every field is a collaborator supplied by the caller, and the given
 * scope decides how long launched work lives.
 */
internal class PlatformActionsImpl(
    private val settingsViewModel: SettingsViewModel,
    private val homeViewModel: HomeViewModel,
    private val scope: CoroutineScope,
    private val factory: HomeActionsFactory,
    private val scrapingViewModel: ScrapingViewModel,
    private val activityCallbacks: ActivityCallbacks,
    private val platformOptionsViewModel: PlatformOptionsViewModel
) : PlatformActions {
    
    /**
     * Opening the Add screen also switches the settings section to Platforms and clears any
     * platform or collection being edited, so the new form does not carry over a previous edit.
     */
    override fun onAddPlatform() {
        settingsViewModel.updateSettingsState { state ->
            state.copy(
                selectedSection = SettingsSection.Platforms,
                activePlatformScreen = PlatformScreen.Add,
                editingPlatform = null,
                editingCollection = null,
                isCreatingCollection = false
            )
        }
    }
    
    /**
     * Unlike onAddPlatform, the selected settings section is left as it is; only the editor screen
     * and its target change, and any collection edit in progress is dropped.
     */
    override fun onPlatformClick(platform: PlatformWithDetails) {
        settingsViewModel.updateSettingsState { state ->
            state.copy(
                activePlatformScreen = PlatformScreen.Edit,
                editingPlatform = platform,
                editingCollection = null,
                isCreatingCollection = false
            )
        }
    }
    
    override fun onRefreshPlatform(platform: PlatformWithDetails) {
        homeViewModel.refreshPlatformRoms(platform.platform.id)
    }
    
    /**
     * Editing targets survive only on the screen that uses them. Switching to Edit keeps
     * editingPlatform and clears the collection fields. Switching to EditCollection keeps
     * editingCollection and isCreatingCollection and clears editingPlatform. Switching to List or
     * Add clears all three.
     */
    override fun onChangePlatformScreen(screen: PlatformScreen) {
        settingsViewModel.updateSettingsState { state ->
            state.copy(
                activePlatformScreen = screen,
                editingPlatform = if (screen == PlatformScreen.Edit) state.editingPlatform else null,
                editingCollection = if (screen == PlatformScreen.EditCollection) state.editingCollection else null,
                isCreatingCollection = if (screen == PlatformScreen.EditCollection) state.isCreatingCollection else false
            )
        }
    }
    
    /**
     * Runs on the IO dispatcher so the repository write does not block the caller; the ids are
     * passed through in the given order.
     */
    override fun onReorderPlatforms(orderedIds: List<String>) {
        scope.launch(Dispatchers.IO) { reorderPlatforms(factory, orderedIds) }
    }
    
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
        updateOptions: PlatformUpdateOptions
    ) {
        // All arguments go unchanged to HomeActionsFactory.handlePlatformUpdate on the IO
        // dispatcher, and this method returns before the update finishes.
        scope.launch(Dispatchers.IO) {
            updatePlatform(
                factory,
                homeViewModel,
                settingsViewModel,
                scrapingViewModel,
                platformWithDetails, displayName, emulatorPackage, coreName, playerUniqueId,
                aspectRatio, backgroundUri, logoUri, iconUri, backgroundMusicUri, includeSubfolders, displayPreference,
                updateOptions
            )
        }
    }
    
    override fun onDeletePlatform(platform: PlatformWithDetails) {
        scope.launch(Dispatchers.IO) { 
            deletePlatform(factory, platform, homeViewModel, settingsViewModel) 
        }
    }
    
    /**
     * Only starts the folder picker with the platform id; the folder is added wherever the picker
     * result is handled, not here.
     */
    override fun onAddFolder(platform: PlatformWithDetails) {
        activityCallbacks.launchFolderPicker(platform.platform.id)
    }
    
    /**
     * The folder alone identifies what to remove, and the repository call runs on the IO
     * dispatcher.
     */
    override fun onRemoveFolder(platform: PlatformWithDetails, folder: RomFolder) {
        scope.launch(Dispatchers.IO) { removeFolder(factory, folder) }
    }
    
    override fun onPlatformChanged(platformId: String) {
        homeViewModel.setActivePlatform(platformId)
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

    /**
     * A null id (no platform under the browser's focus) preloads nothing.
     */
    override fun onPreloadPlatformForBrowser(platformId: String?, immediate: Boolean) {
        if (platformId != null) homeViewModel.preloadPlatformForBrowser(platformId, immediate)
    }
    
    override fun onTriggerPlatformWizard() {
        // No dispatcher is given, so the wizard starts on the scope's own dispatcher rather than
        // IO like the other launches here.
        scope.launch {
            triggerPlatformWizard(factory)
        }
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
}

private suspend fun reorderPlatforms(factory: HomeActionsFactory, orderedIds: List<String>) {
    factory.platformRepository.reorderPlatforms(orderedIds)
}

private suspend fun updatePlatform(
    factory: HomeActionsFactory,
    homeViewModel: HomeViewModel,
    settingsViewModel: SettingsViewModel,
    scrapingViewModel: ScrapingViewModel,
    platformWithDetails: PlatformWithDetails,
    displayName: String,
    emulatorPackage: String,
    coreName: String?,
    playerUniqueId: String?,
    aspectRatio: Float,
    backgroundUri: String?,
    logoUri: String?,
    iconUri: String?,
    backgroundMusicUri: String?,
    includeSubfolders: Boolean,
    displayPreference: String?,
    updateOptions: PlatformUpdateOptions
) {
    factory.handlePlatformUpdate(
        homeViewModel, settingsViewModel, scrapingViewModel, platformWithDetails, displayName,
        emulatorPackage, coreName, playerUniqueId, aspectRatio, backgroundUri, logoUri, iconUri,
        backgroundMusicUri, includeSubfolders, displayPreference, updateOptions
    )
}

private suspend fun deletePlatform(
    factory: HomeActionsFactory,
    platform: PlatformWithDetails,
    homeViewModel: HomeViewModel,
    settingsViewModel: SettingsViewModel
) {
    // The deleted platform can no longer be edited, so the editor returns to the list.
    withContext(Dispatchers.Main) {
        // Inside the main-dispatcher block, the view-model delete is requested first. The settings
        // editor is then reset to the List screen with no platform selected.
        homeViewModel.deletePlatform(platform)
        settingsViewModel.updateSettingsState { state ->
            state.copy(
                activePlatformScreen = PlatformScreen.List,
                editingPlatform = null
            )
        }
    }
}

private suspend fun removeFolder(factory: HomeActionsFactory, folder: RomFolder) {
    factory.platformRepository.removeRomFolder(folder)
}

private fun triggerPlatformWizard(factory: HomeActionsFactory) {
    factory.setupCoordinator.detectPlatformsAndShowWizard(isManualTrigger = true)
}
