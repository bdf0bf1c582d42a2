package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.managers.scraping.ScrapingSessionState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** Adapter collector that maps session states into [ScrapingUiState] and updates the UI state of [model]. */
private class UiStateCollector(private val model: ScrapingViewModel) : FlowCollector<ScrapingSessionState> {
    override suspend fun emit(value: ScrapingSessionState) {
        // update retries the lambda if another writer changes the state first, so mapping must
        // tolerate running more than once.
        model._uiState.update { current -> model.mapSessionToUiState(value, current) }
    }
}
