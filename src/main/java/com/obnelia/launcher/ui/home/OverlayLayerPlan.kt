/*
 * Holds one overlay's layer transforms for content, blur and cover, an optional clip rectangle and
 * mask roundness.
 */
package com.obnelia.launcher.ui.home

internal data class OverlayLayerPlan(
    val combinedContentTransforms: OverlayTransforms,
    val blurChildTransforms: OverlayTransforms,
    val coverChildTransforms: OverlayTransforms,
    val contentClipRect: OverlayCoverRect?,
    val maskRoundness: Float,
    val collapseStaticTransform: Boolean,
)
