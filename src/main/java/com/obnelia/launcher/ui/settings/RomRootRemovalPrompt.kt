/*
 * Starts removal of a ROM root: it fetches the usage of the root's tree URI, then stores the root
 * and that usage as the pending removal state.
 */
package com.obnelia.launcher.ui.settings

import androidx.compose.runtime.MutableState
import com.obnelia.launcher.ui.home.settings.RomRootItem
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class RomRootRemovalPrompt(
    private val settingsViewModel: SettingsViewModel,
    private val root: RomRootItem,
    private val pendingRomRootRemoval: MutableState<RomRootRemovalState?>,
    private val showFinalRemovalConfirmation: MutableState<Boolean>,
) {
    suspend fun run() {
        val usage = settingsViewModel.getRomRootUsage(root.treeUri)
        pendingRomRootRemoval.value = RomRootRemovalState(root = root, usage = usage)
        // This is cleared after the pending state is set, so a confirmation left over from an
        // earlier prompt does not carry into this one.
        showFinalRemovalConfirmation.value = false
    }
}
