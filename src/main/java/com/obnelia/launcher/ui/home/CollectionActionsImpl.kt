/*
 * Turns home-screen collection events into view-model calls. Entering a collection, the
 * prepare/cancel/exit steps and the active-index change are forwarded to HomeViewModel. Creating
 * or editing a collection runs a fixed sequence on SettingsViewModel and then opens settings.
 * settingsState is a lambda read at call time, so each lookup sees the current platform list.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.ui.home.actions.CollectionActions
import com.obnelia.launcher.ui.home.settings.SettingsSection
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

class CollectionActionsImpl(
    private val homeViewModel: HomeViewModel,
    private val settingsViewModel: SettingsViewModel,
    private val settingsState: () -> SettingsUiState,
    private val onOpenSettings: () -> Unit
) : CollectionActions {

    override fun onEnterCollection(collectionId: String) =
        homeViewModel.enterCollection(collectionId)

    /**
     * Exiting is split into three calls, prepare, then either cancel or exit, and each one is
     * forwarded separately.
     */
    override fun onPrepareExitCollection() =
        homeViewModel.prepareExitFromCollection()

    override fun onCancelCollectionExit() =
        homeViewModel.cancelCollectionExitPreparation()

    override fun onExitCollection() =
        homeViewModel.exitCollection()

    /**
     * The order is: select the Platforms section, start editing the "collections_platform" entry
     * if the current state lists it, start a new collection, then open settings. If no platform
     * matches, only the edit step is skipped.
     */
    override fun onOpenCollectionCreator() {
        settingsViewModel.onSettingsSectionSelected(SettingsSection.Platforms)
        settingsState().platforms.firstOrNull {
            it.platform.id == "collections_platform"
        }?.let { platformDetails ->
            settingsViewModel.startEditPlatform(platformDetails)
        }
        settingsViewModel.startAddCollection(
            CollectionEditorEntrySource.HomeCollectionsGrid
        )
        onOpenSettings()
    }

    /**
     * This runs the same sequence as the creator, but passes the given collection to
     * startEditCollection.
     */
    override fun onOpenCollectionEditor(collection: UserCollection) {
        settingsViewModel.onSettingsSectionSelected(SettingsSection.Platforms)
        settingsState().platforms.firstOrNull {
            it.platform.id == "collections_platform"
        }?.let { platformDetails ->
            settingsViewModel.startEditPlatform(platformDetails)
        }
        settingsViewModel.startEditCollection(
            collection,
            CollectionEditorEntrySource.HomeCollectionsGrid
        )
        onOpenSettings()
    }

    /**
     * The pager index is forwarded as is to pick the collection's background media.
     */
    override fun onActiveCollectionIndexChanged(index: Int) =
        homeViewModel.updateCollectionBackgroundMedia(index)
}
