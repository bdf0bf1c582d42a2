/*
 * Reacts to a change in sort order by invalidating all cached games, then reloads the current
 * platform only when sorting applies to it.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.GameSortOrder
import com.obnelia.launcher.ui.home.SystemCollections
import kotlinx.coroutines.flow.FlowCollector

internal class GameSortOrderCollector(private val viewModel: HomeViewModel) : FlowCollector<GameSortOrder> {
    override suspend fun emit(value: GameSortOrder) {
        val prev = viewModel.lastGameSortOrder
        viewModel.lastGameSortOrder = value

        // A null prev means this is the first emission, which only records the value; a repeated
        // equal value is ignored.
        if (prev != null && prev != value) {
            viewModel.platformLoadingController.invalidateAllCaches()

            // Uses the active platform id when it is set, and otherwise falls back to the UI
            // state's current platform.
            val pid = viewModel._activePlatformId.value ?: viewModel._homeUiState.value.currentPlatformId
            if (pid != null && SystemCollections.sortAppliesToPlatform(pid, viewModel.collectionController.userCollectionIds)) {
                viewModel.platformLoadingController.setTotalGameCount(0)
                viewModel.platformLoadingController.refreshGamesPreservingPosition(pid)
            }
        }
    }
}
