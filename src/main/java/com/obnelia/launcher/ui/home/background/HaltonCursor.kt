package com.obnelia.launcher.ui.home.background

import androidx.compose.ui.geometry.Offset

/**
 * Stateful Halton(2, 3) cursor.
 *
 * Each call to [nextPosition] advances the index and returns the next point.
 * X is in [0..1]; Y is scaled to the specified range [yRange].
 */
internal class HaltonCursor(startIndex: Int) {
    /**
     * The index starts at 1 or higher because Halton index 0 gives (0, 0) in every base.
     */
    private var index = startIndex.coerceAtLeast(1)

    fun nextPosition(yRange: ClosedFloatingPointRange<Float>): Offset {
        val i = index
        index++
        val nx = halton(i, 2)
        // Base 2 for X and base 3 for Y keep the axes uncorrelated. Index 1 gives X 0.5 and Y one
        // third of the range.
        val ny = halton(i, 3)
        val startY = yRange.start
        val endY = yRange.endInclusive
        return Offset(nx, startY + (endY - startY) * ny)
    }
}
