@file:JvmName("BrowseScrollIntegratorKt")

package com.obnelia.launcher.ui.home.browse

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.sign
import kotlin.math.sqrt

/** Largest ω·h per integration sub-step; longer frames are sub-stepped. */
private const val MAX_OMEGA_H = 0.10f

/** Upper bound on sub-steps per frame. */
private const val MAX_SUBSTEPS = 128

private const val MILLIS_PER_SECOND_F = 1000f

/**
 * One frame of the follow law: integrates a spring–damper toward the target, sub-stepped so that long
 * frames stay stable, with the speed capped at [maxSpeedPxPerSec]. Returns the pixel delta to apply and
 * the carried velocity. The delta is clamped into `[min(0,e), max(0,e)]`, so a frame cannot overshoot
 * the error. A non-positive [dtSec] applies nothing and keeps the velocity.
 */
fun followStep(
    errorPx: Float,
    velocityPxPerSec: Float,
    dtSec: Float,
    spec: BrowseMotionSpec,
    maxSpeedPxPerSec: Float,
): FollowStep {
    if (dtSec <= 0f) return FollowStep(0f, velocityPxPerSec)

    // This is the natural frequency for a unit mass, ω = √stiffness.
    val omega = sqrt(spec.followStiffness)
    // For example, stiffness 400 gives ω = 20. A 0.05 s frame gives 0.05·20/0.10 = 10 sub-steps of
    // 0.005 s each.
    val substeps = substepsFor(dtSec, omega)
    val subDt = dtSec / substeps

    var error = errorPx
    var velocity = velocityPxPerSec
    var advance = 0f
    var speedClipped = false
    repeat(substeps) {
        // Semi-implicit Euler: velocity is updated first, and the position uses the new velocity.
        // The damping term is 2ζω·v.
        val unclamped = velocity + (spec.followStiffness * error - spec.followDampingRatio * 2f * omega * velocity) * subDt
        velocity = unclamped.coerceIn(-maxSpeedPxPerSec, maxSpeedPxPerSec)
        // This is true if any sub-step hit the speed cap.
        speedClipped = speedClipped || velocity != unclamped
        val raw = velocity * subDt
        // Only the position is clamped. The carried velocity may still point past the target.
        val delta = raw.coerceIn(minOf(0f, error), maxOf(0f, error)) // never overshoot, never reverse
        error -= delta
        advance += delta
    }
    // A frame longer than followMaxFrameDeltaMs is still fully integrated; it is only flagged.
    return FollowStep(advance, velocity, speedClipped, dtSec * MILLIS_PER_SECOND_F > spec.followMaxFrameDeltaMs)
}

private fun substepsFor(dtSec: Float, omega: Float): Int {
    // Zero stiffness has no spring frequency to bound, so a single step is used.
    if (omega <= 0f) return 1
    val steps = ceil((dtSec * omega) / MAX_OMEGA_H).toInt()
    return steps.coerceIn(1, MAX_SUBSTEPS)
}

/**
 * Glides to a target within [teleportThreshold] items (at least one); for a farther jump, teleports to
 * [arrivalItems] short of the target on the approaching side. Indices are clamped to `0..lastIndex`;
 * an empty range always glides.
 */
fun resolveApproach(
    fromIndex: Int,
    toIndex: Int,
    teleportThreshold: Int,
    arrivalItems: Int,
    lastIndex: Int,
): FollowApproach {
    if (lastIndex < 0) return FollowApproach.Glide
    val from = fromIndex.coerceIn(0, lastIndex)
    val to = toIndex.coerceIn(0, lastIndex)
    val distance = to - from
    // The threshold is floored at 1, so a move to an adjacent item always glides.
    if (abs(distance) <= teleportThreshold.coerceAtLeast(1)) return FollowApproach.Glide
    // The lead carries the sign of the jump and lands on the side it came from. For example, 0→50
    // with arrivalItems 3 teleports to 47, and 50→0 teleports to 3.
    val lead = (arrivalItems.coerceAtLeast(0) * sign(distance.toFloat())).toInt()
    return FollowApproach.Teleport((to - lead).coerceIn(0, lastIndex))
}
