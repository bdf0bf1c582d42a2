/*
 * Keeps the selected media source in UI state and updates the related platforms work for it.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.entities.ExternalMediaSource
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Flow collector for the selected scraping source
 */
class ScrapingSourceCollector(private val viewModel: SettingsViewModel) : FlowCollector<ExternalMediaSource?> {
    override suspend fun emit(source: ExternalMediaSource?) {
        viewModel._settingsUiState.update { it.copy(externalMediaRoot = source) }
        // A null source passes a null id, so the work call also receives the cleared selection.
        viewModel.updateExternalRootPlatformsWork(source?.id)
    }
}
