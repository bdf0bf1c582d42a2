package com.obnelia.launcher.ui.home.background

/**
 * Horizontal and vertical scale applied to the video inside the background viewport.
 */
internal data class VideoCropTransform(
    val scaleX: Float,
    val scaleY: Float
)
