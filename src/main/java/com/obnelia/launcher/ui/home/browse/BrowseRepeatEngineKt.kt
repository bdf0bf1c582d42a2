@file:JvmName("BrowseRepeatEngineKt")

package com.obnelia.launcher.ui.home.browse

import kotlin.math.min

private const val MILLIS_PER_SECOND = 1000f

/** Lower bound on any repeat interval. */
private const val MIN_TICK_INTERVAL_MS = 16L

/** The delay before the first repeat step: the hold dwell. */
fun browseRepeatInitialDelayMs(spec: BrowseMotionSpec): Long = spec.holdDwellMs

/** The repeat interval after the key has been held for [heldMs]: the cross-axis interval. */
fun browseRepeatIntervalAt(heldMs: Long, spec: BrowseMotionSpec): Long = crossAxisIntervalAt(heldMs, spec)

/** The interval for the hold ramp velocity at [heldMs], capped at
 *  [BrowseMotionSpec.holdCrossAxisMaxStepsPerSec] and floored at [MIN_TICK_INTERVAL_MS]. A non-positive
 *  velocity falls back to the dwell, so there is no division by zero. */
private fun crossAxisIntervalAt(heldMs: Long, spec: BrowseMotionSpec): Long {
    // For example, 25 steps/s gives 1000/25 = 40 ms, and 100 steps/s gives 10 ms, which is floored
    // to 16.
    val vel = min(browseHoldRampVelocityAt(heldMs, spec), spec.holdCrossAxisMaxStepsPerSec)
    // The dwell is floored too, so even a zero dwell cannot yield a zero interval.
    if (vel <= 0f) return spec.holdDwellMs.coerceAtLeast(MIN_TICK_INTERVAL_MS)
    return (MILLIS_PER_SECOND / vel).toLong().coerceAtLeast(MIN_TICK_INTERVAL_MS)
}
