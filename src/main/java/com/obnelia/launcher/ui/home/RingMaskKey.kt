package com.obnelia.launcher.ui.home

/**
 * Value equality lets equal sizes and strokes share one key.
 */
internal data class RingMaskKey(
    val widthPx: Int,
    val heightPx: Int,
    // Stroke thickness (px).
    val borderWidthPx: Float,
    // Corner radius (px).
    val cornerRadiusPx: Float,
)
