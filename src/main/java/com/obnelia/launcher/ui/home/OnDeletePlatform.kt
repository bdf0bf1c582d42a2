/*
 * Deletes a platform through the repository on the caller's coroutine context, then resets the
 * view-model state that could still refer to it.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun HomeActionsFactory.onDeletePlatform(
    platformWithDetails: PlatformWithDetails,
    homeViewModel: HomeViewModel,
    settingsViewModel: SettingsViewModel
) {
    platformRepository.deletePlatform(platformWithDetails.platform)
    // These updates run on the main dispatcher only after the delete returns: the games cache is
    // invalidated, and settings go back to the platform list with editing cleared.
    withContext(Dispatchers.Main) {
        homeViewModel.invalidateAllGamesCache()
        settingsViewModel.updateSettingsState {
            it.copy(
                activePlatformScreen = PlatformScreen.List,
                editingPlatform = null,
                editingCollection = null,
                isCreatingCollection = false
            )
        }
    }
}
