/*
 * Pointer input handler that calls the supplied discardAndDismiss callback each time the gesture
 * detector recognizes a tap, running inside the pointer input coroutine.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class TapDismissHandler(
    private val discardAndDismiss: () -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures { discardAndDismiss() }
    }
}
