/*
 * Publishes each collection list to the view model's collection state, then refreshes the
 * collection being edited.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.entities.UserCollection
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Flow collector for user collections changes
 */
class UserCollectionsCollector(private val viewModel: SettingsViewModel) : FlowCollector<List<UserCollection>> {
    override suspend fun emit(list: List<UserCollection>) {
        viewModel._userCollections.value = list
        // While a collection is being created, the editing slot is cleared; otherwise it takes the
        // listed collection with the same id, or null if none matches.
        viewModel._settingsUiState.update { state ->
            val fresh: UserCollection? = if (state.isCreatingCollection) null else
                state.editingCollection?.let { editing -> list.firstOrNull { it.id == editing.id } }
            state.copy(editingCollection = fresh)
        }
    }
}
