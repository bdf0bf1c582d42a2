/*
 * Holds blur and cover transforms, fill and clip flags, and a nullable window rectangle.
 */
package com.obnelia.launcher.ui.home

data class OverlayFitLayout(
    val needsBlurFill: Boolean,
    val blurTransforms: OverlayTransforms,
    val coverTransforms: OverlayTransforms,
    val clipCover: Boolean,
    val windowRect: OverlayCoverRect?
)
