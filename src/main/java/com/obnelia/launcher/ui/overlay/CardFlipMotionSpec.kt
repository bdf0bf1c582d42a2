/*
 * Holds the tuning values for the tile-to-card flip as one immutable value and checks every field
 * against a fixed range when it is built, so an out-of-range spec throws IllegalArgumentException
 * before any animation can read it.
 */
package com.obnelia.launcher.ui.overlay

/**
 * Immutable motion values for the tile to foreground-card flip.
 */
data class CardFlipMotionSpec(
    val durationMs: Int,
    val cameraDistanceFactor: Float,
    val rotationLeadExponent: Float,
    val edgeOnFlightFraction: Float,
    val axisPivotMaxShift: Float,
    val axisPivotCenterZone: Float,
    val flipDirectionSwitchFraction: Float,
    val scrimMaxAlpha: Float,
    val faceShadeMaxAlpha: Float,
    val staticShadowMaxAlpha: Float,
) {
    /**
     * The checks run in declaration order and the first one that fails throws; all ranges are
     * inclusive, so durationMs = 200 passes and 199 throws.
     */
    init {
        require(durationMs in 200..6_000) { "Card flip duration must be between 200 and 6000 ms" }
        require(cameraDistanceFactor in 0.3f..30f) { "Camera distance factor must stay in a sane 0.3..30 range" }
        // CardFlipTuning.DEFAULT uses 4f here, which sits exactly on the inclusive upper bound.
        require(rotationLeadExponent in 0.25f..4f) { "Rotation lead exponent must stay in a sane 0.25..4 range" }
        require(edgeOnFlightFraction in 0.2f..0.9f) { "Edge-on point must stay in a sane 0.2..0.9 flight range" }
        require(axisPivotMaxShift in 0f..0.34f) { "Axis pivot shift must stay in a sane 0..0.34 range" }
        require(axisPivotCenterZone in 0f..0.5f) { "Axis centre zone must be a half-width screen fraction (0..0.5)" }
        require(flipDirectionSwitchFraction in 0f..1f) { "Flip direction switch must be a screen-width fraction" }
        require(scrimMaxAlpha in 0f..1f) { "Scrim alpha must be between 0 and 1" }
        require(faceShadeMaxAlpha in 0f..1f) { "Face shade alpha must be between 0 and 1" }
        require(staticShadowMaxAlpha in 0f..1f) { "Static shadow alpha must be between 0 and 1" }
    }
}
