/*
 * Stores each new platform list in the settings UI state, then asks the view model to refresh the
 * ROM root folders.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.models.PlatformWithDetails
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Flow collector for platforms changes
 */
class PlatformsCollector(private val viewModel: SettingsViewModel) : FlowCollector<List<PlatformWithDetails>> {
    override suspend fun emit(platformDetails: List<PlatformWithDetails>) {
        // The platform being edited is replaced by its fresh copy with the same id, or set to null
        // if that id is no longer in the list.
        viewModel._settingsUiState.update { state ->
            state.copy(
                platforms = platformDetails,
                editingPlatform = state.editingPlatform?.let { editing ->
                    platformDetails.find { it.platform.id == editing.platform.id }
                }
            )
        }
        viewModel.refreshRomRootFolders()
    }
}
