/*
 * Writes each emitted dual screen flag into the view model's UI state, changing only that field
 * through an atomic copy.
 */
package com.obnelia.launcher.ui.home.viewmodels

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Flow collector for dualScreenEnabled changes
 */
class DualScreenEnabledCollector(private val viewModel: SettingsViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(enabled: Boolean) {
        viewModel._settingsUiState.update { it.copy(isDualScreenEnabled = enabled) }
    }
}
