package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.entities.ExternalMediaSource
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Flow collector mapping scraping sources by platform id; sources without a platform are skipped
 */
class ScrapingMapCollector(private val viewModel: SettingsViewModel) : FlowCollector<List<ExternalMediaSource>> {
    override suspend fun emit(sources: List<ExternalMediaSource>) {
        // Keyed by platformId; if two sources share one, toMap keeps the last in list order.
        val map = sources
            .mapNotNull { source -> source.platformId?.let { it to source } }
            .toMap()
        // An empty list yields an empty map.
        viewModel._settingsUiState.update { it.copy(externalMediaOverrides = map) }
    }
}
