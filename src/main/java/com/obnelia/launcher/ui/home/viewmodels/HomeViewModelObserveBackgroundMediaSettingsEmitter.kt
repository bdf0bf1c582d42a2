/*
 * On each settings change, cancels the view model's background media job and launches a new one
 * that updates the active game background, then prefetches adjacent media.
 */
package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Restarts the background media update whenever the observed settings change.
 */
internal class HomeViewModelObserveBackgroundMediaSettingsEmitter<T>(val viewModel: HomeViewModel): FlowCollector<List<Any?>> {
    override suspend fun emit(value: List<Any?>) {
        // The emitted values are not read; any new list simply triggers a restart.
        viewModel.backgroundMediaUpdateJob?.cancel()
        viewModel.backgroundMediaUpdateJob = viewModel.viewModelScope.launch {
            viewModel.updateActiveGameBackgroundUri()
            viewModel.prefetchAdjacentBackgroundMedia()
        }
    }
}
