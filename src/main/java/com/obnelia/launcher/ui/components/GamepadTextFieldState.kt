/*
 * Holds an editing flag as Compose snapshot state; only enterEditMode and exitEditMode can change
 * it, so readers recompose.
 */
package com.obnelia.launcher.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class GamepadTextFieldState {
    var isEditing by mutableStateOf(false)
        private set

    fun enterEditMode() {
        isEditing = true
    }

    fun exitEditMode() {
        isEditing = false
    }
}
