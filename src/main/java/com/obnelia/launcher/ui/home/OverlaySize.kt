package com.obnelia.launcher.ui.home

/**
 * Size used for overlay framing.
 */
data class OverlaySize(
    val width: Float,
    val height: Float,
)
