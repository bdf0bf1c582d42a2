/*
 * Shows the add-games dialog for a collection being edited. Dismissing it clears the shared
 * visibility flag, and the chosen games are appended to the shared ordered list. Both callbacks
 * are remembered per state object, so they keep the same identity across recompositions.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.ui.home.viewmodels.EditPlatformViewModel

internal class EditCollectionScreenDialogs(
    private val showAddGamesDialog: MutableState<Boolean>,
    private val orderedGames: MutableState<List<RomEntry>>,
    private val soundManager: SoundManager,
    private val editPlatformViewModel: EditPlatformViewModel
) {
    @Composable
    operator fun invoke() {
        val existingGames = orderedGames.value

        val onDismiss = remember(showAddGamesDialog) {
            { showAddGamesDialog.value = false }
        }

        // Appends only the selected games that are not already in the collection
        val onAdd = remember(orderedGames) {
            { selectedGames: List<RomEntry> ->
                val existingKeys = orderedGames.value.map { collectionGameKey(it) }.toSet()
                // Duplicates are detected by collectionGameKey; with existing keys {a, b} and a
                // selection of [b, c], only c is appended and the existing order is kept.
                val newGames = selectedGames.filter { collectionGameKey(it) !in existingKeys }
                // Skipping an empty result avoids writing a new list value when nothing changed.
                if (newGames.isNotEmpty()) {
                    orderedGames.value = orderedGames.value + newGames
                }
            }
        }

        AddGamesToCollectionDialog(
            existingGames = existingGames,
            onDismiss = onDismiss,
            onAdd = onAdd,
            soundManager = soundManager,
            editPlatformViewModel = editPlatformViewModel
        )
    }
}
