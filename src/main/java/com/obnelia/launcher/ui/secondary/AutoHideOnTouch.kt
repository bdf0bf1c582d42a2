/*
 * Calls showOnTouch on the auto-hide controller at the start of each press on the wrapped content,
 * and runs until its pointer-input coroutine is cancelled.
 */
package com.obnelia.launcher.ui.secondary

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import com.obnelia.launcher.ui.home.AutoHideController

internal suspend fun AwaitPointerEventScope.autoHideOnTouch(
    autoHideController: AutoHideController,
) {
    while (true) {
        // Initial pass sees presses before child content can consume them.
        val event = awaitPointerEvent(PointerEventPass.Initial)
        // Nothing is consumed, so the press still reaches the children.
        if (event.type == PointerEventType.Press) {
            autoHideController.showOnTouch()
        }
    }
}
