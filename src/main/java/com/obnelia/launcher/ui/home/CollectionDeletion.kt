/*
 * Deletes a collection through the view model, closes the screen on success, otherwise shows the
 * error text, and clears the deleting flag in every case.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.MutableState

import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.ui.home.viewmodels.EditPlatformViewModel

import java.util.concurrent.CancellationException

private suspend fun deleteCollectionAndReport(
    saveErrorMessage: MutableState<String?>,
    editPlatformViewModel: EditPlatformViewModel,
    currentCollection: UserCollection,
    onCancel: () -> Unit,
    deleteFailedMessage: String,
    isDeleting: MutableState<Boolean>
) {
    // Clears any earlier error so a stale message is not shown during this attempt.
    saveErrorMessage.value = null
    try {
        runCatching {
            editPlatformViewModel.deleteCollection(currentCollection.id)
        }
            .onSuccess {
                onCancel()
            }
            .onFailure { error ->
                if (error is CancellationException) {
                    // Coroutine cancellation is rethrown, not shown as an error, so the calling
                    // scope still stops.
                    throw error
                }
                saveErrorMessage.value = error.message ?: deleteFailedMessage
            }
    } finally {
        // Runs even when cancellation is rethrown, so the deleting flag never stays set.
        isDeleting.value = false
    }
}
