package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

/**
 * Handles D-pad Up: moves focus up, and when nothing lies above, routes focus to the
 * section rail. The Up key-down is always consumed.
 */
internal class ColumnUpKeyHandler(
    private val focusManager: FocusManager,
    private val columnScope: ColumnScope,
    private val sectionRailFocusRequester: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Key-up and other keys return false so other handlers still receive them.
        if (keyEvent.type != KeyEventType.KeyDown) return false
        val native = keyEvent.nativeKeyEvent
        if (native.keyCode != android.view.KeyEvent.KEYCODE_DPAD_UP) return false
        // moveFocus returns true only when a focus target lies above.
        if (focusManager.moveFocus(FocusDirection.Up)) return true
        // requestFocus throws if the requester is not attached, so a failure is swallowed and the
        // key is still consumed.
        runCatching { sectionRailFocusRequester.requestFocus() }
        return true
    }
}
