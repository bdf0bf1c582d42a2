/*
 * Saves each emitted collection game list to the session store. Only while a collection is shown
 * in the games view does it stage progress tiles, resync the dual screen and music, and restart
 * background media work.
 */
package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.ui.home.GameTile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class CollectionGamesCollector(private val viewModel: HomeViewModel) : FlowCollector<List<GameTile>> {
    override suspend fun emit(value: List<GameTile>) {
        viewModel.homeSessionStore.setSelectedCollectionGames(value)
        // The store is updated before this check, so the list is kept even when another view is
        // active.
        if (!viewModel.isViewingCollectionInGames()) {
            return
        }
        val collectionId = viewModel.collectionController.selectedCollectionId.value
        if (collectionId != null) {
            viewModel.platformLoadingController.stageTilesForRaProgress(collectionId, value)
        }
        viewModel.lastDualScreenSyncRequest = null
        viewModel.updateActiveGameInDualScreenManager()
        viewModel.syncFocusedGameForMusic()
        // Cancelling the previous job means only the newest emission's background update and
        // prefetch keep running.
        viewModel.backgroundMediaUpdateJob?.cancel()
        viewModel.backgroundMediaUpdateJob = viewModel.viewModelScope.launch {
            viewModel.updateActiveGameBackgroundUri()
            viewModel.prefetchAdjacentBackgroundMedia()
        }
    }
}
