package com.obnelia.launcher.ui.home

import androidx.compose.ui.input.pointer.PointerInputEventHandler

/**
 * The loop never ends on its own and stops only when cancelled.
 */
internal val GamepadActionBarPointerHandler: PointerInputEventHandler = PointerInputEventHandler {
    awaitPointerEventScope {
        // Keeps awaiting pointer events on the action bar without handling them.
        while (true) awaitPointerEvent()
    }
}
