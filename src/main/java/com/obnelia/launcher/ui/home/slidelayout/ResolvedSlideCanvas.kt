package com.obnelia.launcher.ui.home.slidelayout

/** Primary wall resolve result including whether the custom canvas is active. */
data class ResolvedSlideCanvas(
    val layout: ResolvedSlideLayout,
    val canvasActive: Boolean,
)
