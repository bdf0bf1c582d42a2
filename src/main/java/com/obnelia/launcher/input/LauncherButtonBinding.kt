/*
 * Lists three gamepad buttons, each pairing an Android key code with a string resource for its
 * display name.
 */
package com.obnelia.launcher.input

import android.view.KeyEvent
import com.obnelia.launcher.R

enum class LauncherButtonBinding(val keyCode: Int, val displayNameResId: Int) {
    Y(KeyEvent.KEYCODE_BUTTON_Y, R.string.gamepad_button_y),
    X(KeyEvent.KEYCODE_BUTTON_X, R.string.gamepad_button_x),
    Start(KeyEvent.KEYCODE_BUTTON_START, R.string.gamepad_button_start);

    companion object {
        fun fromName(name: String?, default: LauncherButtonBinding): LauncherButtonBinding {
            // The match is on the exact enum name, so null, differently cased or unknown names
            // return the given default.
            return entries.firstOrNull { it.name == name } ?: default
        }
    }
}
