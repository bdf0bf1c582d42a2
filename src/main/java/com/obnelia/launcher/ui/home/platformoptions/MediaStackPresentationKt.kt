package com.obnelia.launcher.ui.home.platformoptions

import android.view.KeyEvent

/**
 * What a key press does on the focused slot card: center/A swaps (a no-op
 * when there is nothing to swap), X chooses, Y removes when removal is
 * possible; other keys do nothing.
 */
internal fun slotKeyAction(
    keyCode: Int,
    canSwap: Boolean,
    canRemove: Boolean,
): SlotKeyAction = when (keyCode) {
    // A yields SWAP_NOOP rather than NONE, which keeps a pressed-but-impossible swap distinct from
    // an ignored key.
    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BUTTON_A ->
        if (canSwap) SlotKeyAction.SWAP else SlotKeyAction.SWAP_NOOP
    KeyEvent.KEYCODE_BUTTON_X -> SlotKeyAction.CHOOSE
    // Unlike A, Y without removal falls through to NONE.
    KeyEvent.KEYCODE_BUTTON_Y ->
        if (canRemove) SlotKeyAction.REMOVE else SlotKeyAction.NONE
    else -> SlotKeyAction.NONE
}
