@file:JvmName("BrowseMotionHoldKt")

package com.obnelia.launcher.ui.home.browse

import kotlin.math.abs
import kotlin.math.sqrt

/** The one tuning every browse surface reads. */
object BrowseMotionTuning {
    val DEFAULT = BrowseMotionSpec()
}

/** A hold's launch rate and ceiling, in steps (or rows) per second. */
data class BrowseHoldRates(
    val launchStepsPerSec: Float,
    val maxStepsPerSec: Float,
)

/** The list's hold rates. */
fun listHoldRates(spec: BrowseMotionSpec): BrowseHoldRates =
    BrowseHoldRates(spec.holdLaunchStepsPerSec, spec.holdMaxStepsPerSec)

/** The carousel's hold rates: the list launch under the carousel's own ceiling. */
fun carouselHoldRates(spec: BrowseMotionSpec): BrowseHoldRates =
    BrowseHoldRates(spec.holdLaunchStepsPerSec, spec.holdCarouselMaxStepsPerSec)

/** The grid's hold rates, in rows per second. */
fun BrowseMotionSpec.gridHoldRates(): BrowseHoldRates =
    BrowseHoldRates(holdGridLaunchRowsPerSec, holdGridMaxRowsPerSec)

/**
 * The hold's commanded rate after [heldMs]: zero through the dwell, then a ramp from the launch
 * rate to the ceiling over [BrowseMotionSpec.holdRampMs]. During the first
 * [BrowseMotionSpec.holdLaunchBlendMs] the rate blends in from [launchFromStepsPerSec].
 */
fun browseHoldCommandAt(
    heldMs: Long,
    spec: BrowseMotionSpec,
    rates: BrowseHoldRates,
    launchFromStepsPerSec: Float = 0f,
): Float {
    if (heldMs < spec.holdDwellMs) return 0f
    val sinceDwellMs = (heldMs - spec.holdDwellMs).toFloat()
    val rampFraction = (sinceDwellMs / spec.holdRampMs).coerceIn(0f, 1f)
    val ramp = rates.launchStepsPerSec + (rates.maxStepsPerSec - rates.launchStepsPerSec) * rampFraction
    if (launchFromStepsPerSec <= 0f || spec.holdLaunchBlendMs <= 0L || sinceDwellMs >= spec.holdLaunchBlendMs) {
        return ramp
    }
    val blend = sinceDwellMs / spec.holdLaunchBlendMs
    return launchFromStepsPerSec + (ramp - launchFromStepsPerSec) * blend
}

/** The list hold's ramp velocity after [heldMs], with no launch blend. */
fun browseHoldRampVelocityAt(heldMs: Long, spec: BrowseMotionSpec): Float =
    browseHoldCommandAt(heldMs, spec, listHoldRates(spec))

/**
 * How far a critically damped spring of [stiffness] carries content released at
 * [velocityPxPerSec] (v / sqrt(k)), capped at [carrySteps] steps of [stepPx]. Signed like the
 * velocity; zero without a usable step.
 */
fun browseReleaseCarryPx(
    velocityPxPerSec: Float,
    stiffness: Float,
    stepPx: Float?,
    carrySteps: Float,
): Float {
    val step = stepPx?.takeIf { it > 0f } ?: return 0f
    if (stiffness <= 0f) return 0f
    val carry = velocityPxPerSec / sqrt(stiffness)
    val cap = carrySteps * step
    return if (abs(carry) > cap) (if (carry > 0f) cap else -cap) else carry
}

/**
 * Whether content at rest sits far enough off its slot to re-arm the spring: the error is known,
 * the step is usable and the error exceeds [toleranceSteps] of a step.
 */
fun browseNeedsIdleRealign(errorPx: Float?, stepPx: Float?, toleranceSteps: Float): Boolean {
    val error = errorPx ?: return false
    val step = stepPx?.takeIf { it > 0f } ?: return false
    return abs(error) > toleranceSteps * step
}
