/*
 * Defines a shared pointer-input handler that runs tap detection with an empty onTap, so a tap
 * triggers no action.
 */
package com.obnelia.launcher.ui.overlay

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

private val FocusAndTouchTapHandler: PointerInputEventHandler = PointerInputEventHandler {
    detectTapGestures(onTap = {}) // Taps are detected and ignored.
}
