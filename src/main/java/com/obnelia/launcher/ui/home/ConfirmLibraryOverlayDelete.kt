/*
 * Runs the delete callback for a library overlay. On success it drops that entry from the shown
 * options, clears the active tile if it was that entry, and notifies the caller. On failure it
 * sets the error message.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.MutableState
import com.obnelia.launcher.domain.theme.OverlayLibraryOption

/** Deletes a library overlay from the picker confirm dialog. */
internal suspend fun confirmLibraryOverlayDelete(
    request: OverlayConfigRequest,
    option: OverlayLibraryOption,
    onSelectionApplied: () -> Unit,
    deleteFailedMessage: String,
    libraryOptions: MutableState<List<OverlayLibraryOption>>,
    active: MutableState<PickerActive?>,
    errorMessage: MutableState<String?>,
    showDeleteLibraryConfirm: MutableState<OverlayLibraryOption?>,
) {
    request.onDeleteLibraryOverlay(option.entryId).fold(
        onSuccess = {
            libraryOptions.value = libraryOptions.value.filterNot { it.entryId == option.entryId }
            if (active.value?.gridKey == OverlayPickerGridItem.Library(option).gridKey) {
                active.value = null
            }
            onSelectionApplied()
        },
        onFailure = {
            errorMessage.value = deleteFailedMessage
        },
    )
    // The pending delete option is cleared whether the delete succeeded or failed.
    showDeleteLibraryConfirm.value = null
}
