/*
 * Rehydrates the view model from the session store once for each new swap generation.
 */
package com.obnelia.launcher.ui.home.viewmodels

import kotlinx.coroutines.flow.FlowCollector

internal class SwapGenerationCollector(private val viewModel: HomeViewModel) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Skips zero and any value not above the last processed one; for example, after 3, a
        // repeated 3 does nothing but 4 rehydrates.
        if (value > viewModel.lastProcessedSwapGeneration && value > 0) {
            viewModel.lastProcessedSwapGeneration = value
            viewModel.rehydrateFromSessionStore()
        }
    }
}
