package com.obnelia.launcher.utils

import android.view.KeyEvent
import androidx.activity.ComponentActivity

/** Routes a gamepad B press to the back dispatcher when a back callback is enabled. */
fun ComponentActivity.routeUnhandledGamepadBack(event: KeyEvent): Boolean {
    if (!event.isGamepadBackKeyDown()) return false
    // With no enabled callback, returning false leaves the key to normal handling instead of
    // invoking the dispatcher's fallback.
    if (!onBackPressedDispatcher.hasEnabledCallbacks()) return false
    onBackPressedDispatcher.onBackPressed()
    return true
}

/**
 * Only key-down counts, so the matching key-up never triggers a second back.
 */
fun KeyEvent.isGamepadBackKeyDown(): Boolean =
    action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BUTTON_B
