package com.obnelia.launcher.ui.home.slidelayout

/**
 * A layout together with whether the canvas is active.
 */
data class SlideLayoutSource(
    val layout: SlideLayout,
    val canvasActive: Boolean,
)
