package com.obnelia.launcher.ui.overlay

import androidx.compose.ui.unit.Dp

/**
 * Desired width for an overlay card.
 */
sealed interface OverlayFillWidth {
    /** Fraction of the host window width. */
    data class Fraction(val fraction: Float) : OverlayFillWidth

    /**
     * Fixed card width.
     */
    data class Exact(val width: Dp) : OverlayFillWidth
}
