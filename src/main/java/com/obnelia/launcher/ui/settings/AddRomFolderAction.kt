/*
 * Adds a ROM folder through the home view model, then asks the settings view model to refresh its
 * ROM root folders, strictly in that order.
 */
package com.obnelia.launcher.ui.settings

import com.obnelia.launcher.data.entities.RomFolder
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class AddRomFolderAction(
    private val homeViewModel: HomeViewModel,
    private val folder: RomFolder,
    private val settingsViewModel: SettingsViewModel,
) {
    suspend fun run() {
        homeViewModel.addRomFolder(folder)
        settingsViewModel.refreshRomRootFolders()
    }
}
