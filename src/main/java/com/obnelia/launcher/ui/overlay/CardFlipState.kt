/*
 * Tracks one card flip's lifecycle as Compose snapshot state, so readers recompose when it
 * changes, and only its own methods can write to it. startOpening marks the flip active and
 * opening, onOpenComplete ends the opening phase, startClosing begins the close, and
 * onCloseComplete returns everything to its idle defaults.
 */
package com.obnelia.launcher.ui.overlay

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect

class CardFlipState {
    var sourceBounds by mutableStateOf<Rect?>(null)
        private set

    var sourceCornerRadiusDp by mutableStateOf<Float?>(null)
        private set

    var isOpening by mutableStateOf(false)
        private set

    var isClosing by mutableStateOf(false)
        private set

    var returnToSourceOnClose by mutableStateOf(true)
        private set

    var isActive by mutableStateOf(false)
        private set

    fun startOpening(bounds: Rect?, cornerRadiusDp: Float? = null) {
        // Bounds with zero or negative size, or with non-finite edges, are stored as null and not
        // kept.
        sourceBounds = bounds?.takeIf(::isUsableFlipSource)
        sourceCornerRadiusDp = cornerRadiusDp
        returnToSourceOnClose = true
        isActive = true
        isOpening = true
        isClosing = false
    }

    fun onOpenComplete() {
        isOpening = false
    }

    fun startClosing(returnToSource: Boolean = true) {
        // Further calls while already closing are ignored, so the first returnToSource value wins.
        if (!isClosing) {
            returnToSourceOnClose = returnToSource
            isClosing = true
            isOpening = false
        }
    }

    fun onCloseComplete() {
        reset()
    }

    fun reset() {
        sourceBounds = null
        sourceCornerRadiusDp = null
        returnToSourceOnClose = true
        isActive = false
        isOpening = false
        isClosing = false
    }
}
