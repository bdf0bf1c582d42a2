/*
 * Pointer input handler that runs tap detection with an empty callback, so taps are detected but
 * trigger no action.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private object NoOpTapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures {}
    }
}
