@file:JvmName("BrowseMotionRunnerKt")

package com.obnelia.launcher.ui.home.browse

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * Elapsed seconds across a session gap. First frame ever (or first after a session restart, where
 * [lastFrameNanos] was reset to 0) reports zero-time: no step may be consumed without proven time.
 * The result is capped by saturating BEFORE converting to Float, so an absurd gap (a backgrounded
 * device resuming hours later) can neither poison the curve with NaN/Infinity nor produce a jump.
 */
internal fun frameDeltaSec(lastFrameNanos: Long, nowNanos: Long): Float {
    // 0 marks "no previous frame", as set at start and after a session reset.
    if (lastFrameNanos == 0L) return 0f
    val rawNanos = nowNanos - lastFrameNanos // Long wrap below ~292 y only
    // Integer division drops sub-millisecond time: 16_700_000 ns gives 16 ms, which is 0.016 s. A
    // negative gap gives 0, and a gap of hours gives 400 ms.
    val clampedMs = (rawNanos / NANOS_PER_MILLI).coerceIn(0L, MAX_CONSUMABLE_FRAME_MS)
    return clampedMs / MILLIS_PER_SECOND
}

/**
 * Hold offset at the MIDPOINT of the upcoming frame's dt, floored at 0. dt is itself clamped,
 * so the pre-credit can never exceed half the frame's own ceiling.
 */
internal fun Long.midpointHeldMs(dtSec: Float): Long =
    (this - (dtSec * MILLIS_PER_SECOND / 2f).toLong()).coerceAtLeast(0)

/**
 * Example for midpointHeldMs: held 100 ms with dt 0.016 s gives 100 - 8 = 92 ms. A short hold
 * floors at 0.
 */
private const val NANOS_PER_MILLI = 1_000_000L
private const val MILLIS_PER_SECOND = 1_000f

// Longer gaps mean a timer stall or resume, not a frame.
private const val MAX_CONSUMABLE_FRAME_MS = 400L
