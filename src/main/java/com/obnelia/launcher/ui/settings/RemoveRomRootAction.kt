/*
 * Removes the chosen ROM root through the settings view model, then refreshes ROMs for each
 * platform that the result lists as affected.
 */
package com.obnelia.launcher.ui.settings

import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class RemoveRomRootAction(
    private val settingsViewModel: SettingsViewModel,
    private val state: RomRootRemovalState,
    private val homeViewModel: HomeViewModel,
) {
    suspend fun run() {
        val result = settingsViewModel.removeRomRoot(state.root)
        // An empty list means no platform refresh and no ROM count refresh at all.
        result.affectedPlatformIds.forEach { platformId ->
            homeViewModel.refreshPlatformRoms(platformId) {
                settingsViewModel.refreshRomCounts()
            }
        }
    }
}
