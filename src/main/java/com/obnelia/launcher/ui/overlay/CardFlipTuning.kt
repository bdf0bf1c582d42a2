/*
 * Provides the default flip spec and a replaceable active spec. ACTIVE is @Volatile, so a spec
 * assigned on one thread is visible to readers such as CARD_FLIP_DURATION_MS on other threads.
 */
package com.obnelia.launcher.ui.overlay

object CardFlipTuning {
    val DEFAULT: CardFlipMotionSpec = CardFlipMotionSpec(
        durationMs = 700,
        cameraDistanceFactor = 12f,
        rotationLeadExponent = 4f,
        edgeOnFlightFraction = 0.78f,
        axisPivotMaxShift = 0.06f,
        axisPivotCenterZone = 0.10f,
        flipDirectionSwitchFraction = 0.60f,
        scrimMaxAlpha = 0.60f,
        faceShadeMaxAlpha = 0.30f,
        staticShadowMaxAlpha = 0.35f,
    )

    @Volatile
    var ACTIVE: CardFlipMotionSpec = DEFAULT
}
