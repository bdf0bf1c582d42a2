package com.obnelia.launcher.input

import android.view.InputDevice
import android.view.KeyEvent

// MOVE_HOME coming from a gamepad is treated as the HOME key.
fun KeyEvent.hotkeyKeyCode(): Int {
    return when {
        // Matches when the event or its device reports the full gamepad source bits. A null device
        // only fails the second check.
        keyCode == KeyEvent.KEYCODE_MOVE_HOME &&
            (isFromSource(InputDevice.SOURCE_GAMEPAD) || device?.sources?.and(InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) -> {
            KeyEvent.KEYCODE_HOME
        }

        else -> ModifierKey.canonicalKeyCode(keyCode)
    }
}
