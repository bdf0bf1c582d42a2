package com.obnelia.launcher.ui.home

/**
 * A corner rounding snapped to a fixed fraction bucket, with its canonical radius in pixels.
 */
data class BakedCornerRounding(
    val cornerFractionBucket: Int,
    val canonicalCornerRadiusPx: Float
)
