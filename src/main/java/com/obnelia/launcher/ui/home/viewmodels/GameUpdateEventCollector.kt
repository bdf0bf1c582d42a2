/*
 * Routes each data event to the matching view model handler. View config, maybe-changed progress
 * and display mode events are ignored here, and the remaining progress events either invalidate
 * one platform or refresh the active one.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.events.DataEvent
import kotlinx.coroutines.flow.FlowCollector

internal class GameUpdateEventCollector(private val viewModel: HomeViewModel) : FlowCollector<DataEvent> {
    override suspend fun emit(value: DataEvent) {
        // Refreshed progress and link changes invalidate only the event's own platform, while wall
        // preview settings and profile updates rebuild progress for whichever platform is active.
        when (value) {
            is DataEvent.GameUpdated -> viewModel.handleGameUpdated(value)
            is DataEvent.PlatformGamesUpdated -> viewModel.handlePlatformGamesUpdated(value)
            is DataEvent.CollectionCreated -> viewModel.handleCollectionCreated(value)
            is DataEvent.CollectionUpdated -> viewModel.handleCollectionUpdated(value)
            is DataEvent.CollectionDeleted -> viewModel.handleCollectionDeleted(value)
            is DataEvent.CollectionGamesChanged -> viewModel.handleCollectionGamesChanged(value)
            is DataEvent.ViewConfigChanged -> Unit
            is DataEvent.PlatformMediaUpdated -> viewModel.handlePlatformMediaUpdated(value)
            is DataEvent.RaProgressMaybeChanged -> Unit
            is DataEvent.RaProgressRefreshed -> viewModel.invalidateRaProgressForPlatform(value.platformId)
            is DataEvent.RaLinkChanged -> viewModel.invalidateRaProgressForPlatform(value.platformId)
            is DataEvent.RaDisplayModeChanged -> Unit
            is DataEvent.RaWallPreviewSettingsChanged -> viewModel.refreshRaProgressForActivePlatform()
            is DataEvent.RaProfileUpdated -> viewModel.refreshRaProgressForActivePlatform()
            // User data cleared: drop all cached progress, then rebuild the active platform.
            is DataEvent.RaUserDataCleared -> {
                // This must run before the refresh below, or the rebuild could reuse progress that
                // was cached before the data was cleared.
                viewModel.platformLoadingController.raProgressEngine.clearAll()
                viewModel.refreshRaProgressForActivePlatform()
            }
        }
    }
}
