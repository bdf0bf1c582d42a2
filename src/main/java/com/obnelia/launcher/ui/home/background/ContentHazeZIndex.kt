package com.obnelia.launcher.ui.home.background

import androidx.compose.runtime.Stable

/**
 * Z-indices for full-viewport haze sources: the backdrop lowest, then primary, then secondary.
 */
@Stable
internal object ContentHazeZIndex {
    /**
     * Higher values draw above lower ones, so secondary covers primary.
     */
    const val Backdrop: Float = 0f
    const val Primary: Float = 1f
    const val Secondary: Float = 2f
}
