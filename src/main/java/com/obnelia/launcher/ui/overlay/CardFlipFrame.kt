package com.obnelia.launcher.ui.overlay

/**
 * Everything the flip card needs to draw at one instant of the turn: the rotation angle, the alpha
 * of each face and of the scrim, the card's size, scale and translation, the counter-scale applied
 * to the front face, the face shade, the turn depth, and where the flip axis sits.
 */
data class CardFlipFrame(
    val flipAngleDegrees: Float,
    val frontFaceAlpha: Float,
    val backFaceAlpha: Float,
    val scrimAlpha: Float,
    val sizeFraction: Float,
    val scaleX: Float,
    val scaleY: Float,
    val translationX: Float,
    val translationY: Float,
    val frontCounterScaleX: Float,
    val frontCounterScaleY: Float,
    /** The shade drawn over the visible face. */
    val faceShadeAlpha: Float,
    /** The turn's depth as a 0..1 fraction. */
    val turnDepthFraction: Float,
    /** Whether the card's advancing edge is its right-hand edge. */
    val advancingEdgeIsRight: Boolean,
    /** Where the 3D flip axis sits across the card, as a 0..1 fraction of its width. */
    val flipAxisPivotFractionX: Float,
)
