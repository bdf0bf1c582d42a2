package com.obnelia.launcher.ui.home.panemedia

/**
 * Geometry of one satellite layer placed at a corner of the pane; sizes, overhangs and offsets
 * are given as fractions.
 */
data class PaneSatelliteGeometry(
    val widthFraction: Float,
    val aspectRatio: Float,
    val corner: PaneSatelliteCorner,
    val overhangXFraction: Float,
    val overhangYFraction: Float,
    val offsetXFraction: Float = 0f,
    val offsetYFraction: Float = 0f,
)
