/*
 * Folds each Room snapshot emitted to it into ThemeHubViewModel's UI state. It replaces the
 * installed themes, selections and overrides, and rebuilds the library list from that same
 * snapshot.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel.Companion.mergeLibrary
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel.RoomState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Rebuild the [UiState] roster (and the discover library) whenever the Room
 * snapshot changes.
 */
internal class UiStateCollector(private val model: ThemeHubViewModel) : FlowCollector<RoomState> {
    override suspend fun emit(state: RoomState) {
        // update applies the copy to the latest state, so fields not named here keep their values.
        // The library merge reads the model's catalog entries and installed preset ids at emit
        // time.
        model._uiState.update { current ->
            current.copy(
                installedThemes = state.installed,
                selections = state.selections,
                overrides = state.overrides,
                libraryItems = mergeLibrary(
                    state.installed,
                    model.catalogEntries,
                    "0.6.0-alpha06",
                    model.installedSettingsPresetIds,
                ),
            )
        }
    }
}
