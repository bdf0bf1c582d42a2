package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.repositories.ExternalMediaSourceRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
    private val externalMediaSourceRepository: ExternalMediaSourceRepository
) : ViewModel() {

    // Wires the scraping settings and the external media source flows into the UI state.
    private fun observeScrapingSettings() {
        // Each source gets its own coroutine because collect suspends until its flow completes, so
        // chaining the collects in one launch would hold back every later source. viewModelScope
        // cancels all of them when the ViewModel is cleared.
        viewModelScope.launch {
            // update does an atomic compare-and-set and retries on conflict, so collectors writing
            // at the same moment don't drop each other's fields. Every handler here sets a
            // different field, so the order in which values arrive doesn't change the final state.
            scrapingSettingsRepository.assetsBasePath.collect { path ->
                _uiState.update { it.copy(assetsBasePath = path) }
            }
        }
        observe(scrapingSettingsRepository.steamGridDbApiKey) { state, value ->
            state.copy(steamGridDbApiKey = value)
        }
        observe(scrapingSettingsRepository.screenScraperUsername) { state, value ->
            state.copy(screenScraperUsername = value)
        }
        observe(scrapingSettingsRepository.retroAchievementsUsername) { state, value ->
            state.copy(retroAchievementsUsername = value)
        }
        observe(scrapingSettingsRepository.retroAchievementsApiKey) { state, value ->
            state.copy(retroAchievementsApiKey = value)
        }
        viewModelScope.launch {
            externalMediaSourceRepository.observeActiveRoot().collect { root ->
                _uiState.update { it.copy(externalMediaRoot = root) }
            }
        }
        viewModelScope.launch {
            externalMediaSourceRepository.observePlatformOverrides().collect { overrides ->
                _uiState.update { it.copy(externalMediaOverrides = overrides) }
            }
        }
        observe(scrapingSettingsRepository.providerOrder) { state, value ->
            state.copy(providerOrder = value)
        }
        observe(scrapingSettingsRepository.serviceEnabled) { state, value ->
            state.copy(serviceEnabled = value)
        }
        observe(scrapingSettingsRepository.scrapeCover) { state, value ->
            state.copy(scrapeCover = value)
        }
        observe(scrapingSettingsRepository.scrapeScreenshots) { state, value ->
            state.copy(scrapeScreenshots = value)
        }
        observe(scrapingSettingsRepository.scrapeFanart) { state, value ->
            state.copy(scrapeFanart = value)
        }
        observe(scrapingSettingsRepository.scrapeLogos) { state, value ->
            state.copy(scrapeLogos = value)
        }
        observe(scrapingSettingsRepository.scrapeVideos) { state, value ->
            state.copy(scrapeVideos = value)
        }
        observe(scrapingSettingsRepository.scrapeMetadata) { state, value ->
            state.copy(scrapeMetadata = value)
        }
        observe(scrapingSettingsRepository.coverFormat) { state, value ->
            state.copy(coverFormat = value)
        }
        observe(scrapingSettingsRepository.screenScraperRegionPriority) { state, value ->
            state.copy(screenScraperRegionPriority = value)
        }
    }
}
