/*
 * Turns Compose key events for the peek keys into Pressed or Released events for the reducer, and
 * exposes the animated alpha. onKey consumes both down and up of a peek key and returns false for
 * other keys.
 */
package com.obnelia.launcher.ui.home.quickoptions

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import com.obnelia.launcher.input.SettingsTabNavigationButtons

class QuickOptionsPeekController(
    val alpha: () -> Float,
    private val onEvent: (QuickOptionsPeekEvent) -> Unit,
) {
    fun onKey(
        keyEvent: KeyEvent,
        tabNav: SettingsTabNavigationButtons,
    ): Boolean {
        val keyCode = keyEvent.nativeKeyEvent.keyCode
        if (!isQuickOptionsPeekKey(keyCode, tabNav)) return false
        // Other event types are still consumed but send no event.
        when (keyEvent.type) {
            KeyEventType.KeyDown -> onEvent(QuickOptionsPeekEvent.Pressed(keyCode))
            KeyEventType.KeyUp -> onEvent(QuickOptionsPeekEvent.Released(keyCode))
        }
        return true
    }
}
