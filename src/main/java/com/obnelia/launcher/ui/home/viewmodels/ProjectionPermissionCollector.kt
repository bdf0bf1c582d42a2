/*
 * Mirrors each projection permission state from its flow into the settings view model's UI state;
 * each emission overwrites the previous value and leaves other fields unchanged.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.managers.ProjectionPermissionState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Flow collector for projection permission state changes
 */
class ProjectionPermissionCollector(private val viewModel: SettingsViewModel) : FlowCollector<ProjectionPermissionState> {
    override suspend fun emit(state: ProjectionPermissionState) {
        viewModel._settingsUiState.update { it.copy(mainScreenMirrorProjectionPermissionState = state) }
    }
}
