/*
 * Turns the shared jiggle clock into per-icon rotation and x/y offsets, each a main sine plus a
 * weighted faster harmonic. Each getter recomputes from the clock when read, so readers see every
 * tick.
 */
package com.obnelia.launcher.ui.home.reorder

import androidx.compose.ui.graphics.TransformOrigin
import kotlin.math.sin

/** Per-icon jiggle offsets driven by a shared clock; a null clock means no jiggle. */
internal class JiggleTransform(
    private val clockMs: androidx.compose.runtime.State<Float>?,
    private val periodMs: Float,
    private val staggerMs: Float,
    private val direction: Float,
    private val rotationMagnitudeDeg: Float,
    private val translateMagnitudeDp: Float,
    val transformOrigin: TransformOrigin,
) {
    private fun phase(): Float? {
        val clock = clockMs ?: return null
        val t = clock.value + staggerMs
        // With clock 100, stagger 53 and period 420, t is 153 and cycle is about 0.364 of a turn.
        val cycle = (t % periodMs) / periodMs
        return cycle * JIGGLE_TWO_PI
    }

    val rotationDeg: Float
        get() {
            val p = phase() ?: return 0f
            val a = sin(p)
            val b = sin(p * 2f + JIGGLE_X_PHASE_SHIFT)
            // The peak can reach 1.22 times the magnitude; at phase 0 only the harmonic term is
            // left, about 0.215 of it.
            return (a + b * JIGGLE_ROTATION_SECONDARY_WEIGHT) * rotationMagnitudeDeg * direction
        }

    val translateXDp: Float
        get() {
            val p = phase() ?: return 0f
            val a = sin(p + JIGGLE_X_PHASE_SHIFT)
            val b = sin(p * 3f)
            return (a + b * JIGGLE_TRANSLATE_SECONDARY_WEIGHT) *
                translateMagnitudeDp * JIGGLE_X_TRANSLATE_FACTOR * direction
        }

    val translateYDp: Float
        get() {
            val p = phase() ?: return 0f
            val a = sin(p + JIGGLE_Y_PHASE_SHIFT)
            val b = sin(p * 2f + JIGGLE_X_PHASE_SHIFT)
            // There is no direction factor here, so vertical motion is not mirrored between odd
            // and even icons.
            return (a + b * JIGGLE_TRANSLATE_SECONDARY_WEIGHT) *
                translateMagnitudeDp * JIGGLE_Y_TRANSLATE_FACTOR
        }
}
