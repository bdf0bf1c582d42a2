package com.obnelia.launcher.ui.home.slidelayout.editor

/** Visual constants for the slide-region outline. */
private data class SlideOutlineStyle(
    val corner: Float,
    val stroke: Float,
    val selectedStroke: Float,
    val inset: Float,
    val travel: Float,
    val handleGap: Float,
    val dash: FloatArray,
    val gridLineWidth: Float
)
