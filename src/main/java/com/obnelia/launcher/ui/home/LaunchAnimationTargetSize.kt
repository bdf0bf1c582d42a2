package com.obnelia.launcher.ui.home

/** The target tile's rendered size in pixels. */
data class LaunchAnimationTargetSize(
    val heightPx: Float,
    val widthPx: Float,
)
