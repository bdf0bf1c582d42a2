/*
 * When the hide-multi-disc-parts setting flips, reloads all game data: the caches, the total
 * count, every preview and the current platform's games.
 */
package com.obnelia.launcher.ui.home.viewmodels

import kotlinx.coroutines.flow.FlowCollector

internal class HideMultiDiscPartsCollector(private val viewModel: HomeViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val prev = viewModel.lastHideMultiDiscParts
        viewModel.lastHideMultiDiscParts = value
        // The first emission only records the value, so the starting setting triggers no reload.
        if (prev != null && prev != value) {
            viewModel.platformLoadingController.invalidateAllCaches()
            viewModel.platformLoadingController.setTotalGameCount(0)
            viewModel.platformBrowserPreviewController.refreshAll()
            // Unlike a sort order change, any non-null platform is reloaded here, without a
            // sortAppliesToPlatform check.
            val pid = viewModel._activePlatformId.value ?: viewModel._homeUiState.value.currentPlatformId
            if (pid != null) {
                viewModel.platformLoadingController.refreshGamesPreservingPosition(pid)
            }
        }
    }
}
