/*
 * Maps gamepad buttons on the search overlay to actions: X to sort, Y to favorites, and the
 * shoulder buttons to platform changes. It returns true only for a key-down it handled. Any
 * key-down clears lastInputWasTouch, which the pointer handler sets.
 */
package com.obnelia.launcher.ui.home.search

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import com.obnelia.launcher.ui.overlay.OverlayTextEditingTracker

internal class SearchOverlayKeyHandler(
    private val textEditingTracker: OverlayTextEditingTracker?,
    private val cycleSort: () -> Unit,
    private val toggleFavorites: () -> Unit,
    private val cyclePlatform: (Int) -> Unit,
    private val lastInputWasTouch: MutableState<Boolean>,
) : Function1<KeyEvent, Boolean> {
    override operator fun invoke(event: KeyEvent): Boolean {
        // The flag is cleared before the editing check, so typing in a field still counts as
        // non-touch input.
        if (event.type == KeyEventType.KeyDown) lastInputWasTouch.value = false
        // While text is being edited, every key is left unhandled and goes to the field.
        if (textEditingTracker?.isEditing() == true) return false
        // Key-ups and held repeats (repeatCount above 0) are ignored, so holding a button cycles
        // only once.
        if (event.type != KeyEventType.KeyDown || event.nativeKeyEvent.repeatCount != 0) {
            return false
        }
        when (event.nativeKeyEvent.keyCode) {
            android.view.KeyEvent.KEYCODE_BUTTON_X -> {
                cycleSort()
                return true
            }

            android.view.KeyEvent.KEYCODE_BUTTON_Y -> {
                toggleFavorites()
                return true
            }

            // L1 passes -1 and R1 passes 1, to step the platform backward or forward.
            android.view.KeyEvent.KEYCODE_BUTTON_L1 -> {
                cyclePlatform(-1)
                return true
            }

            android.view.KeyEvent.KEYCODE_BUTTON_R1 -> {
                cyclePlatform(1)
                return true
            }

            else -> return false
        }
    }
}
