package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

/**
 * Handles D-pad Left: moves focus left, and when nothing lies to the left, routes focus to
 * the section rail. The Left key-down is always consumed.
 */
internal class RowLeftKeyHandler(
    private val focusManager: FocusManager,
    private val rowScope: RowScope,
    private val sectionRailFocusRequester: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Key-up and other keys return false so other handlers still receive them.
        if (keyEvent.type != KeyEventType.KeyDown) return false
        val native = keyEvent.nativeKeyEvent
        if (native.keyCode != android.view.KeyEvent.KEYCODE_DPAD_LEFT) return false
        // moveFocus returns true only when a focus target lies to the left.
        if (focusManager.moveFocus(FocusDirection.Left)) return true
        // requestFocus throws if the requester is not attached, so a failure is swallowed and the
        // key is still consumed.
        runCatching { sectionRailFocusRequester.requestFocus() }
        return true
    }
}
