/*
 * Wraps autoHideOnTouch in a PointerInputEventHandler so that a pointer-input modifier can run it
 * on its pointer events.
 */
package com.obnelia.launcher.ui.secondary

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import com.obnelia.launcher.ui.home.AutoHideController

internal fun autoHideTouchHandler(
    autoHideController: AutoHideController,
): PointerInputEventHandler =
    PointerInputEventHandler {
        awaitPointerEventScope {
            autoHideOnTouch(autoHideController)
        }
    }
