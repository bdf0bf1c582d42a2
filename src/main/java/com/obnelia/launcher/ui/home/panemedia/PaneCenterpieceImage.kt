package com.obnelia.launcher.ui.home.panemedia

/**
 * Which still the pane centerpiece renders: the staged screenshot, a still frame of the video, or
 * nothing.
 */
enum class PaneCenterpieceImage {
    Screenshot,
    VideoStill,
    /**
     * Neither still renders.
     */
    None,
}
