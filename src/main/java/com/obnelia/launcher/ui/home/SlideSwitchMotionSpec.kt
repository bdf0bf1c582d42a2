package com.obnelia.launcher.ui.home

/**
 * Validated motion contract for the slide switch: the content fades and drifts a small
 * fraction of the width in the navigation direction while the next content fades in.
 *
 * Invariants:
 *  - the fade-in finishes within the glide, so the glide outlives the fade;
 *  - the fade-out delay fits inside the motion;
 *  - travel stays a small fraction (≤50%) of the width.
 */
data class SlideSwitchMotionSpec(
    /** Glide duration. */
    val durationMs: Int,
    /** Horizontal travel as a fraction (0..0.5) of the width. */
    val travelFraction: Float,
    /** Incoming content fade-in. */
    val fadeInMs: Int,
    /** Delay before the outgoing content starts fading out. */
    val fadeOutDelayMs: Int,
    /** Outgoing content fade-out. */
    val fadeOutMs: Int,
) {
    /**
     * copy() also runs these checks and throws IllegalArgumentException.
     */
    init {
        require(durationMs in 80..3_000) { "Slide switch duration must be between 80 and 3000 ms" }
        require(travelFraction in 0f..0.5f) {
            "Slide switch travel must be a 0..0.5 fraction of the width"
        }
        // The 80 ms floor on durationMs keeps this range non-empty.
        require(fadeInMs in 40..durationMs) {
            "Fade-in must be 40..durationMs so the glide outlives the fade"
        }
        // Only the delay is bounded by durationMs, so delay plus fade-out may run past the glide;
        // the default's 60 + 160 = 220 ms ends inside 320.
        require(fadeOutDelayMs >= 0 && fadeOutDelayMs <= durationMs) {
            "Fade-out delay must fit inside the motion"
        }
        require(fadeOutMs in 40..3_000) { "Fade-out must be between 40 and 3000 ms" }
    }
}
