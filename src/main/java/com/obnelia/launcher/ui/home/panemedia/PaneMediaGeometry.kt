package com.obnelia.launcher.ui.home.panemedia

/**
 * Renderer-agnostic description of how the artwork sits inside the pane. Each frame is
 * an aspect ratio (width / height); a percentage alongside a frame is that frame's WIDTH
 * as a fraction of the centerpiece's width, anchored to a corner.
 */
data class PaneMediaGeometry(
    val centerpieceAspectRatio: Float,
    val cover: PaneSatelliteGeometry?,
    val logo: PaneSatelliteGeometry?,
    /** Fraction of the centerpiece's width/height to shift the centerpiece body by, separately
     *  from its satellites. Defaults to zero. */
    val centerpieceOffsetXFraction: Float = 0f,
    val centerpieceOffsetYFraction: Float = 0f,
)
