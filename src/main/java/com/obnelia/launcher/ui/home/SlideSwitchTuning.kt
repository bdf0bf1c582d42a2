package com.obnelia.launcher.ui.home

/**
 * Holds the slide-switch motion spec: a baked [DEFAULT] and the [ACTIVE] spec that the
 * switch sites read.
 */
object SlideSwitchTuning {

    /** The baked fallback spec. */
    val DEFAULT: SlideSwitchMotionSpec = SlideSwitchMotionSpec(
        durationMs = 320,
        travelFraction = 0.12f,
        fadeInMs = 160,
        fadeOutDelayMs = 60,
        fadeOutMs = 160,
    )

    /** The spec the switch sites currently read. */
    @Volatile
    var ACTIVE: SlideSwitchMotionSpec = DEFAULT
}
