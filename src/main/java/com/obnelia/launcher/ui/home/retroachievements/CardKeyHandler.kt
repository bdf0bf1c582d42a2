package com.obnelia.launcher.ui.home.retroachievements

import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

/**
 * Returns a key-event handler for a single achievement card.
 *
 * On [KeyEventType.KeyDown] it consumes DOWN when [isBottomRow] is set, LEFT when
 * [isLeftEdge] is set and RIGHT when [isRightEdge] is set. All other keys and key-up
 * events are not consumed.
 */
internal fun cardKeyHandler(
    isLeftEdge: Boolean,
    isRightEdge: Boolean,
    isBottomRow: Boolean,
): (KeyEvent) -> Boolean = { keyEvent ->
    if (keyEvent.type != KeyEventType.KeyDown) {
        false
    } else {
        when (keyEvent.nativeKeyEvent.keyCode) {
            // Returning true consumes the key, so at the bottom row or an edge focus stays on this
            // card instead of moving in that direction.
            KEYCODE_DPAD_DOWN -> isBottomRow
            KEYCODE_DPAD_LEFT -> isLeftEdge
            KEYCODE_DPAD_RIGHT -> isRightEdge
            else -> false
        }
    }
}
