/*
 * Folds each value the flow emits into the view model's settings state through update; observe
 * suspends until the flow completes.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.SettingsUiState
import kotlinx.coroutines.flow.Flow

internal class SettingsObserver<T>(
    private val flow: Flow<T>,
    private val viewModel: SettingsViewModel,
    private val update: (SettingsUiState, T) -> SettingsUiState
) {
    suspend fun observe() {
        flow.collect(SettingsStateCollector(viewModel, update))
    }
}
