package com.obnelia.launcher.ui.home.slidelayout

/** A gradient overlay that fades in from [edge]. */
data class SlideScrim(
    val edge: SlideScrimEdge = SlideScrimEdge.Start,
    // Fraction of the area the ramp covers; drawFraction floors it at 0.001 so a "0" extent still draws.
    val extent: Float = HALF,
    val strength: SlideScrimStrength = SlideScrimStrength.Medium,
) {
    /**
     * Values above 1 are capped at 1, so an extent of 1.5 still covers just the whole area.
     */
    val drawFraction: Float get() = extent.coerceIn(MIN_FRACTION, 1f)

    companion object {
        private const val HALF = 0.5f
        private const val MIN_FRACTION = 0.001f
    }
}
