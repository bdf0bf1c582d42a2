package com.obnelia.launcher.ui.home.viewmodels

import android.content.pm.PackageManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.repository.EmulatorRepository
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.UserCollectionRepository
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.events.GameUpdateType
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.detectInstalledEmulators
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val emulatorRepository: EmulatorRepository,
    private val platformJsonRepository: PlatformJsonRepository,
    private val packageManager: PackageManager,
    private val appEventBus: AppEventBus,
    private val userCollectionRepository: UserCollectionRepository
) : ViewModel() {
    private val _settingsUiState = MutableStateFlow(SettingsUiState())

    // Collection Actions
    fun createCollection(name: String, description: String? = null) {
        viewModelScope.launch {
            userCollectionRepository.createCollection(name, description)
        }
    }

    fun updateCollection(collection: UserCollection) {
        viewModelScope.launch {
            userCollectionRepository.updateCollection(collection)
        }
    }

    fun deleteCollection(collection: UserCollection) {
        viewModelScope.launch {
            // Affected games are read back from the delete itself, so the per-game events below
            // fire only after the rows are gone. CollectionDeleted goes out before them, and an
            // empty result sends only that event.
            val affectedGames = userCollectionRepository.deleteCollectionAndGetAffectedGames(collection.id)
            
            appEventBus.emitData(DataEvent.CollectionDeleted(collection.id))
            
            // Emit events for games that had their collection membership changed
            affectedGames.forEach { game ->
                appEventBus.emitData(
                    DataEvent.GameUpdated(
                        romId = game.romId,
                        platform = game.platformId,
                        updateType = GameUpdateType.COLLECTION_MEMBERSHIP_CHANGED
                    )
                )
            }
        }
    }

    fun reorderCollections(collectionIds: List<String>) {
        viewModelScope.launch {
            userCollectionRepository.reorderCollections(collectionIds)
        }
    }

    // Flips the stored visibility of the collection
    fun toggleCollectionVisibility(collection: UserCollection) {
        viewModelScope.launch {
            // The new value is the negation of the passed snapshot's flag, not of a freshly read
            // one.
            userCollectionRepository.updateCollectionVisibility(collection.id, !collection.isVisible)
        }
    }

    fun refreshEmulators() {
        // Detection runs on the calling thread inside update, whose lambda may run again if
        // another update races it.
        _settingsUiState.update { state ->
            state.copy(
                installedEmulators = detectInstalledEmulators(packageManager, platformJsonRepository, emulatorRepository)
            )
        }
    }

    /**
     * Each call starts its own collector, which lives until viewModelScope is cancelled, and folds
     * every emitted value into the state.
     */
    private fun <T> Flow<T>.observe(update: (SettingsUiState, T) -> SettingsUiState) {
        viewModelScope.launch {
            collect { value ->
                _settingsUiState.update { state -> update(state, value) }
            }
        }
    }
}
