/*
 * Calls onDismiss when Back or gamepad B goes down and returns true to consume it; it fits
 * anywhere a Compose (KeyEvent) -> Boolean key handler is expected.
 */
package com.obnelia.launcher.ui.home

import android.view.KeyEvent as AndroidKeyEvent

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

// Dismisses the dropdown when Back or the gamepad B button is pressed down.
internal class DismissOnKeyListener(
    private val onDismiss: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up events return false, so a press triggers onDismiss on the way down and not again
        // on release.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.nativeKeyEvent.keyCode) {
            AndroidKeyEvent.KEYCODE_BACK,
            AndroidKeyEvent.KEYCODE_BUTTON_B -> {
                onDismiss()
                // Only these two keys are consumed; every other key returns false and passes on.
                true
            }
            else -> false
        }
    }
}
