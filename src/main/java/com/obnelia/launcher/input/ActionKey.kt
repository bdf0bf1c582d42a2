/*
 * Maps twelve controller buttons to Android key codes and display names, and marks which of them
 * may be bound to the quick menu.
 */
package com.obnelia.launcher.input

import android.view.KeyEvent

enum class ActionKey(val keyCode: Int, val displayName: String) {
    L1(KeyEvent.KEYCODE_BUTTON_L1, "L1"),
    R1(KeyEvent.KEYCODE_BUTTON_R1, "R1"),
    L2(KeyEvent.KEYCODE_BUTTON_L2, "L2"),
    R2(KeyEvent.KEYCODE_BUTTON_R2, "R2"),
    DpadUp(KeyEvent.KEYCODE_DPAD_UP, "D-Pad Up"),
    DpadDown(KeyEvent.KEYCODE_DPAD_DOWN, "D-Pad Down"),
    DpadLeft(KeyEvent.KEYCODE_DPAD_LEFT, "D-Pad Left"),
    DpadRight(KeyEvent.KEYCODE_DPAD_RIGHT, "D-Pad Right"),
    X(KeyEvent.KEYCODE_BUTTON_X, "X"),
    Y(KeyEvent.KEYCODE_BUTTON_Y, "Y"),
    L3(KeyEvent.KEYCODE_BUTTON_THUMBL, "L3"),
    R3(KeyEvent.KEYCODE_BUTTON_THUMBR, "R3");

    companion object {
        /**
         * Linear scan over the entries; returns null for any code not listed, such as
         * KEYCODE_BUTTON_A or KEYCODE_BUTTON_B.
         */
        fun fromKeyCode(keyCode: Int): ActionKey? = entries.firstOrNull { it.keyCode == keyCode }

        /** Keys available for quick menu binding. */
        val quickMenuSelectableKeys: List<ActionKey> = listOf(Y, X, L3, R3)

        /**
         * Y is also the first entry of quickMenuSelectableKeys.
         */
        val defaultQuickMenuKey: ActionKey = Y
    }
}
