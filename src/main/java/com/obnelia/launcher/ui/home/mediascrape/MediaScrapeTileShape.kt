/*
 * Sizes a tile either by a width plus a ratio, or as a square.
 */
package com.obnelia.launcher.ui.home.mediascrape

import androidx.compose.ui.unit.Dp

internal sealed interface MediaScrapeTileShape {
    data class Aspect(val width: Dp, val ratio: Float) : MediaScrapeTileShape
    data class Square(val size: Dp) : MediaScrapeTileShape
}
