package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.SettingsUiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Folds each emitted value into the shared settings state.
 */
internal class SettingsStateCollector<T>(
    private val viewModel: SettingsViewModel,
    private val update: (SettingsUiState, T) -> SettingsUiState
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val state = viewModel._settingsUiState
        // Retry until the state was replaced without a concurrent change in between
        while (true) {
            val current = state.value
            // update can run several times for one value, so it must have no side effects.
            if (state.compareAndSet(current, update(current, value))) return
        }
    }
}
