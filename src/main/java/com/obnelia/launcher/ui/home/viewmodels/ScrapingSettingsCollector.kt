/*
 * Stores each emitted root path as the scraping assets path in UI state, then starts a backup file
 * refresh for that same root.
 */
package com.obnelia.launcher.ui.home.viewmodels

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Flow collector for active backup root
 */
class ScrapingSettingsCollector(private val viewModel: SettingsViewModel) : FlowCollector<String> {
    override suspend fun emit(root: String) {
        viewModel._settingsUiState.update { it.copy(scrapingAssetsPath = root) }
        viewModel.refreshBackupFilesTask(root)
    }
}
