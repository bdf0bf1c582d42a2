package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.events.GameUpdateType
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector for GameUpdated events that change a game's hidden state
 */
class GameHiddenEventCollector(private val viewModel: SettingsViewModel) : FlowCollector<DataEvent> {
    override suspend fun emit(event: DataEvent) {
        // Every other event, and GameUpdated of any other type, is dropped without refreshing ROM
        // counts.
        if (event is DataEvent.GameUpdated && event.updateType == GameUpdateType.HIDDEN) {
            viewModel.refreshRomCounts()
        }
    }
}
