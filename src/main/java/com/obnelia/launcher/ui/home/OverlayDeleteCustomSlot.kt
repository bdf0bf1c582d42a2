/*
 * Asks the request to delete the platform's custom overlay and reads back a Result. On success it
 * notifies the caller, clears a stale selection and reports the selection as applied. On failure
 * it shows the given error message.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.MutableState

internal suspend fun deleteCustomOverlaySlot(
    request: OverlayConfigRequest,
    platformId: String,
    onCustomSlotDeleted: () -> Unit,
    onSelectionApplied: () -> Unit,
    deleteFailedMessage: String,
    active: MutableState<PickerActive?>,
    errorMessage: MutableState<String?>,
    showDeleteCustomConfirm: MutableState<Boolean>
) {
    request.onDeleteCustomOverlay(platformId)
        .onSuccess {
            onCustomSlotDeleted()
            // Drop the selection if it pointed at the slot that was just deleted.
            if (active.value?.gridKey == "custom") active.value = null
            onSelectionApplied()
        }
        .onFailure { errorMessage.value = deleteFailedMessage }
    // This runs after either outcome, so the delete confirmation closes even when the delete
    // fails.
    showDeleteCustomConfirm.value = false
}
