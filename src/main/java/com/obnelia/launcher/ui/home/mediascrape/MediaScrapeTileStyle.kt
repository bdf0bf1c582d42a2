package com.obnelia.launcher.ui.home.mediascrape

import androidx.compose.ui.unit.Dp

/**
 * Tile art chrome: corner radius, focus ring and attribution label spacing, shape and
 * background alpha.
 */
data class MediaScrapeTileStyle(
    val corner: Dp,
    val focusRingWidth: Dp,
    val attributionMargin: Dp,
    val attributionPaddingHorizontal: Dp,
    val attributionPaddingVertical: Dp,
    val attributionCorner: Dp,
    val attributionBackgroundAlpha: Float,
)
