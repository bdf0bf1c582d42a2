@file:JvmName("ChipHazeKt")

package com.obnelia.launcher.ui.overlay

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import dev.chrisbanes.haze.HazeStyle

/**
 * createStyle runs again only when key changes. New lambdas passed with the same key are ignored.
 */
@Composable
private fun rememberChipHazeStyle(
    key: Any?,
    createStyle: () -> HazeStyle,
): HazeStyle = remember(key) { createStyle() }

const val MAX_SCANLINE_TILE_PERIODS = 16

/**
 * Returns the smallest number of stripe periods (1..[MAX_SCANLINE_TILE_PERIODS]) whose total
 * height lies within 0.005px of a whole pixel, so the repeated scanline tile stays seamless.
 * Falls back to [MAX_SCANLINE_TILE_PERIODS] when no count within the cap qualifies.
 */
fun scanlineTilePeriods(periodPx: Float): Int {
    // For periodPx = 2.5, n = 1 gives 2.5px and n = 2 gives 5.0px, so the result is 2.
    for (n in 1..MAX_SCANLINE_TILE_PERIODS) {
        val height = n * periodPx
        if (kotlin.math.abs(height - kotlin.math.round(height)) < 0.005f) return n
    }
    return MAX_SCANLINE_TILE_PERIODS
}
