package com.obnelia.launcher.ui.overlay

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Counts the text fields of one overlay that are in edit mode, so the overlay's Back / B handling
 * can leave the key to the input method while any of them edits. Each [onEditStarted] is paired
 * with one [onEditStopped]. The count is snapshot state, so readers recompose when it changes.
 */
class OverlayTextEditingTracker {
    private var editingCount by mutableIntStateOf(0)

    @get:JvmName("isEditingState")
    val isEditing: Boolean
        get() = editingCount > 0

    fun isEditing(): Boolean = editingCount > 0

    fun onEditStarted() {
        editingCount++
    }

    fun onEditStopped() {
        if (editingCount > 0) editingCount--
    }
}

/** The tracker of the overlay that hosts the current composition; null outside any overlay. */
val LocalOverlayTextEditingTracker = staticCompositionLocalOf<OverlayTextEditingTracker?> { null }
