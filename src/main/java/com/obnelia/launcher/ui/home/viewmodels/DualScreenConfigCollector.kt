/*
 * Copies each emitted mirror config into the settings view model's UI state, so collecting a
 * config flow with this object keeps that state current.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.secondary.widgets.MainScreenMirrorConfig
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Flow collector for dualScreenConfig changes
 */
class DualScreenConfigCollector(private val viewModel: SettingsViewModel) : FlowCollector<MainScreenMirrorConfig> {
    override suspend fun emit(config: MainScreenMirrorConfig) {
        viewModel._settingsUiState.update { it.copy(mainScreenMirrorConfig = config) }
    }
}
