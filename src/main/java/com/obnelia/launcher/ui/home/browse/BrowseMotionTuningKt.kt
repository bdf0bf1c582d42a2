@file:JvmName("BrowseMotionTuningKt")

package com.obnelia.launcher.ui.home.browse

import kotlin.math.sin

/** How far one step may carry, as a fraction of the viewport. */
private const val MAX_STEP_VIEWPORT_FRACTION = 0.5f

/** Manual-tap step rate (steps/sec). */
internal const val MANUAL_TAP_STEPS_PER_SEC = 5f

/**
 * A unitless multiple, not a rate or a duration.
 */
internal const val MIN_LAUNCH_TAP_MULTIPLE = 2f

/**
 * In milliseconds, like the other _MS constants in this file.
 */
internal const val MANUAL_TAP_FLOOR_MS = 200L

/** Upper bound on a hold's speed, in steps/sec. */
private const val MAX_HOLD_STEPS_PER_SEC = 120f

/** Upper bound on a grid hold's speed, in rows/sec. */
private const val MAX_HOLD_GRID_ROWS_PER_SEC = 24f

/** Lower end of SoundPool's playback rate range. */
private const val SOUND_POOL_MIN_RATE = 0.5f

/** Upper end of SoundPool's playback rate range. */
private const val SOUND_POOL_MAX_RATE = 2.0f

// Ceiling on one marquee pass.
private const val MAX_MARQUEE_PASS_MS = 5_000L

/**
 * In milliseconds; 500 ms is the smallest first-ping timeout this value allows.
 */
private const val MIN_FIRST_PING_TIMEOUT_MS = 500L

/**
 * Card wobble tilt around the X axis: a sinusoid at the spec's X frequency, scaled by the
 * spec's wobble amplitude.
 */
internal fun cardWobbleXDegrees(elapsedSeconds: Float, spec: BrowseMotionSpec = BrowseMotionTuning.DEFAULT): Float =
    sin(elapsedSeconds * spec.cardWobbleXHz) * spec.cardWobbleAmplitudeDeg

/** See [cardWobbleXDegrees]; the Y axis uses its own frequency. */
internal fun cardWobbleYDegrees(elapsedSeconds: Float, spec: BrowseMotionSpec = BrowseMotionTuning.DEFAULT): Float =
    sin(elapsedSeconds * spec.cardWobbleYHz) * spec.cardWobbleAmplitudeDeg
