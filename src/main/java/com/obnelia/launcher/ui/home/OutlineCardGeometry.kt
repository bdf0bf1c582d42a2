package com.obnelia.launcher.ui.home

import androidx.compose.ui.unit.IntSize

/**
 * Geometry of an outlined cover-art card: its size, border width and
 * corner radius in pixels.
 */
data class OutlineCardGeometry internal constructor(
    val cardSize: IntSize,
    val borderWidthPx: Float,
    val cornerRadiusPx: Float,
)
