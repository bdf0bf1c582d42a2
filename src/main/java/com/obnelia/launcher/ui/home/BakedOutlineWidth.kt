package com.obnelia.launcher.ui.home

/**
 * An outline width snapped to a tier, with its canonical width in pixels and
 * whether the requested width had to be clamped.
 */
data class BakedOutlineWidth(
    val widthTier: Int,
    val canonicalWidthPx: Float,
    val clamped: Boolean = false
)
