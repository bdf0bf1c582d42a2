/*
 * Saves the collection editor's state in one suspend call. It either creates a new collection with
 * its ordered games, or updates an existing collection's name and description and then reconciles
 * its game list against the original. runCatching catches any failure. Success closes the editor
 * through onCancel, and failure shows an error message. isSaving is reset to false whatever the
 * outcome.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.MutableState
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.ui.home.viewmodels.EditPlatformViewModel
import java.util.concurrent.CancellationException

internal suspend fun performSaveCollection(
    saveErrorMessage: MutableState<String?>,
    isCreatingCollection: Boolean,
    model: EditPlatformViewModel,
    collection: UserCollection?,
    name: MutableState<String>,
    description: MutableState<String>,
    orderedGames: MutableState<List<RomEntry>>,
    originalGames: MutableState<List<RomEntry>>,
    onCancel: () -> Unit,
    saveFailedMessage: String,
    isSaving: MutableState<Boolean>
) {
    saveErrorMessage.value = null
    val result = runCatching {
        if (isCreatingCollection) {
            val trimmedName = name.value.trim()
            val trimmedDescription = description.value.trim()
            model.createCollectionWithGames(
                name = trimmedName,
                description = trimmedDescription,
                games = orderedGames.value
            )
        } else {
            val existing = requireNotNull(collection) {
                "Collection must be provided when editing an existing collection"
            }
            val trimmedName = name.value.trim()
            val trimmedDescription = description.value.trim()
            // On update, a blank trimmed description is stored as null, whereas creation passes
            // the trimmed string as it is.
            val updatedCollection = existing.copy(
                name = trimmedName,
                description = trimmedDescription.ifBlank { null }
            )

            model.updateCollection(updatedCollection)
            model.reconcileCollectionGames(
                collectionId = existing.id,
                originalGames = originalGames.value,
                finalGames = orderedGames.value
            )
        }
    }

    try {
        // Leave the editor once the save succeeded
        result.onSuccess {
            onCancel()
        }
        result.onFailure { throwable ->
            if (throwable is CancellationException) {
                throw throwable
            }
            saveErrorMessage.value = throwable.message ?: saveFailedMessage
        }
    } finally {
        // Runs even when cancellation is rethrown, so the saving flag never stays set.
        isSaving.value = false
    }
}
