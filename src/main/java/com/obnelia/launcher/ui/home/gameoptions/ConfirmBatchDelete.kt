/*
 * Sends a batch-delete confirmation request through the overlay callbacks, with media deletion as
 * the confirm action, then clears the pending flag.
 */
package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.runtime.MutableState

internal fun confirmBatchDelete(
    selectedCount: Int,
    overlayCallbacks: GameOptionsOverlayCallbacks,
    batchDeleteTitle: String,
    batchDeleteMessage: String,
    batchDeleteConfirmText: String,
    mediaEditCallbacks: GameOptionsMediaEditCallbacks,
    showBatchDeleteConfirm: MutableState<Boolean>,
) {
    // With zero selected, the flag stays true.
    if (!showBatchDeleteConfirm.value || selectedCount <= 0) return
    overlayCallbacks.onRequestConfirmation.invoke(
        GameOptionsConfirmationRequest(
            title = batchDeleteTitle,
            message = batchDeleteMessage,
            confirmText = batchDeleteConfirmText,
            onConfirm = mediaEditCallbacks.onDeleteSelectedMedia,
        ),
    )
    // Cleared so later calls don't request confirmation again.
    showBatchDeleteConfirm.value = false
}
