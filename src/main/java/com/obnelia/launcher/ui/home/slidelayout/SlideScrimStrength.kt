package com.obnelia.launcher.ui.home.slidelayout

/** How opaque a [SlideScrim] ramp is at its solid end. */
enum class SlideScrimStrength(val alpha: Float) {
    /**
     * Declaration order drives next, so reordering entries changes the cycle; Solid wraps to
     * Subtle.
     */
    Subtle(0.60f),
    Medium(0.80f),
    Strong(0.95f),
    Solid(1.00f),
    ;

    /** Cycles to the next strength (wrapping). */
    val next: SlideScrimStrength
        get() = entries[(ordinal + 1) % entries.size]
}
