/*
 * Serves as a Compose key-event callback: on key-down it runs the first enabled shortcut whose key
 * codes include the pressed key, and returns true to consume the event.
 */
package com.obnelia.launcher.ui.home.settings

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

import com.obnelia.launcher.ui.overlay.OverlayTextEditingTracker

internal class SettingsShortcutKeyHandler(
    private val enabled: Boolean,
    private val editTracker: OverlayTextEditingTracker?,
    private val actions: List<SettingsButtonShortcutAction>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Returning false leaves the event to other handlers, for example while the tracker
        // reports that text is being edited.
        if (
            !enabled ||
            event.type != KeyEventType.KeyDown ||
            editTracker?.isEditing() == true
        ) {
            return false
        }

        val keyCode = event.nativeKeyEvent.keyCode
        // List order decides which action runs when two enabled shortcuts share a key code.
        val action = actions.firstOrNull { shortcutAction ->
            shortcutAction.enabled && keyCode in shortcutAction.keyCodes
        } ?: return false
        action.onAction()
        return true
    }
}
