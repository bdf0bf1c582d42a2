/*
 * Removes a ROM folder from the given platform through the home view model, then asks the settings
 * view model to refresh its ROM root folders. The refresh is issued only after the removal call
 * returns.
 */
package com.obnelia.launcher.ui.settings

import com.obnelia.launcher.data.entities.RomFolder
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class RemoveRomFolderAction(
    private val homeViewModel: HomeViewModel,
    private val platform: PlatformWithDetails,
    private val folder: RomFolder,
    private val settingsViewModel: SettingsViewModel,
) {
    suspend fun run() {
        homeViewModel.removeRomFolder(platform, folder)
        settingsViewModel.refreshRomRootFolders()
    }
}
