package com.obnelia.launcher.ui.overlay

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

/**
 * Returns a key-event handler that dismisses the overlay on a Back or gamepad B key-down,
 * unless text is being edited. When [consumeNonNavigationKeys] is set, keys selected by
 * [OverlayDefaults.shouldConsumeNonNavigationKey] are consumed first, for any event type.
 */
private fun GamepadKeyDismissHandler(
    consumeNonNavigationKeys: Boolean,
    textEditingTracker: OverlayTextEditingTracker,
    requestDismiss: () -> Unit,
): (KeyEvent) -> Boolean =
    handler@{ event ->
        val native = event.nativeKeyEvent
        // This check comes before the key-down filter, so key-up events of these keys are also
        // consumed.
        if (consumeNonNavigationKeys && OverlayDefaults.shouldConsumeNonNavigationKey(native.keyCode)) return@handler true
        // Only the key-down may trigger a dismissal.
        if (event.type != KeyEventType.KeyDown) return@handler false
        // Any other key returns false and stays unhandled.
        when (native.keyCode) {
            android.view.KeyEvent.KEYCODE_BACK,
            android.view.KeyEvent.KEYCODE_BUTTON_B,
            -> {
                // While text is being edited the key is left unhandled.
                if (textEditingTracker.isEditing()) return@handler false
                // Returning true marks the Back or B key-down as handled once the dismissal is
                // requested.
                requestDismiss()
                true
            }

            else -> false
        }
    }
