package com.obnelia.launcher.ui.home.slidelayout

/**
 * A normalized (0..1 of slide width/height) rect.
 */
data class SlideCanvasFractions(
    val left: Float,
    val top: Float,
    val width: Float,
    val height: Float,
)
