package com.obnelia.launcher.ui.home.slidelayout

/**
 * A shadow shaded toward one [edge], fading out [extent] cells in from it.
 *
 * [strength] sets how opaque the shadow is.
 */
data class SlideShadow(
    val edge: SlideScrimEdge = SlideScrimEdge.Start,
    val extent: Int = DEFAULT_EXTENT_CELLS,
    val strength: SlideScrimStrength = SlideScrimStrength.Strong,
) {
    /** The most cells along the axis the shadow runs on. */
    val axisCells: Int
        get() =
            when (edge) {
                // Start and End run along 48 cells, Top and Bottom along 24. An extent of 30 from
                // Top clamps to 24, and 0 clamps to 1.
                SlideScrimEdge.Start, SlideScrimEdge.End -> 48
                SlideScrimEdge.Top, SlideScrimEdge.Bottom -> 24
            }

    /** [extent] held to `1..axisCells`. */
    val clampedExtent: Int get() = extent.coerceIn(MIN_EXTENT_CELLS, axisCells)

    companion object {
        // This fits both axis limits, so the default extent is never clamped.
        const val DEFAULT_EXTENT_CELLS = 12

        /** The least a shadow can be. */
        const val MIN_EXTENT_CELLS = 1
    }
}
