/*
 * Turns confirm presses (gamepad A, D-pad center, Enter, numpad Enter) into clicks through a
 * preview key handler, which sees keys before child handlers do. Only the first key-down counts;
 * auto-repeats and key-ups are ignored.
 */
package com.obnelia.launcher.ui.modifiers

import android.view.KeyEvent
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent

fun KeyEvent.isGamepadConfirmKeyDown(): Boolean {
    if (action != KeyEvent.ACTION_DOWN || repeatCount != 0) return false
    return when (keyCode) {
        KeyEvent.KEYCODE_BUTTON_A,
        KeyEvent.KEYCODE_DPAD_CENTER,
        KeyEvent.KEYCODE_ENTER,
        KeyEvent.KEYCODE_NUMPAD_ENTER -> true
        else -> false
    }
}

// Compose variant: checks the key-down type before delegating to the native event check.
fun ComposeKeyEvent.isGamepadConfirmKeyDown(): Boolean {
    return type == KeyEventType.KeyDown && nativeKeyEvent.isGamepadConfirmKeyDown()
}

fun Modifier.gamepadConfirmClick(
    enabled: Boolean = true,
    onClick: () -> Unit
): Modifier {
    return onPreviewKeyEvent { event ->
        if (enabled && event.isGamepadConfirmKeyDown()) {
            onClick()
            // Returning true consumes the press so no later handler sees it; otherwise false lets
            // the event continue.
            true
        } else {
            false
        }
    }
}
