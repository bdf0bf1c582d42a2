package com.obnelia.launcher.ui.secondary.widgets

/**
 * Where the mirrored region sits inside the main screen. The biases split the space the zoomed
 * region leaves free: 0 keeps it at the left or top edge, 1 at the right or bottom edge.
 */
enum class MirrorAnchorPreset(val xBias: Float, val yBias: Float) {
    TopLeft(0f, 0f),
    TopCenter(0.5f, 0f),
    TopRight(1f, 0f),
    CenterLeft(0f, 0.5f),
    Center(0.5f, 0.5f),
    CenterRight(1f, 0.5f),
    BottomLeft(0f, 1f),
    BottomCenter(0.5f, 1f),
    BottomRight(1f, 1f),
}
