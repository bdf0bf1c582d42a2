package com.obnelia.launcher.ui.home.gameoptions

/** Media edit-mode events: selection of media items and their deletion. */
interface GameOptionsMediaEditCallbacks {
    val onToggleMediaEditMode: () -> Unit
    val onToggleEditMediaSelection: (String) -> Unit
    val onSelectAllMediaInSection: (MediaPickerType) -> Unit
    val onClearMediaSelection: () -> Unit
    val onDeleteSelectedMedia: () -> Unit
    val onRequestDeleteMedia: (String, MediaPickerType) -> Unit
    val onConfirmDeleteMedia: () -> Unit
    val onCancelDeleteMedia: () -> Unit
}
