package com.obnelia.launcher.ui.home.slidelayout

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

/**
 * How the canvas authored on the reference slide transfers to the device in hand.
 */
object SlideCanvasScale {
    /**
     * The bounds of the canvas's factor over the slide it is authored against:
     * never above 1 and never below 0.7.
     */
    const val MAX_FACTOR = 1f
    /**
     * The reference slide is 1794 / 2.25 ≈ 797.3 dp wide. A 600 dp slide scales by about 0.75,
     * anything under about 558 dp stays at 0.7, and wider slides stay at 1, so elements never grow
     * past their reference size.
     */
    const val MIN_FACTOR = 0.7f

    /** The Retroid's display density. */
    private const val RETROID_DENSITY = 2.25f

    /** The Retroid's slide height in device pixels. */
    private const val RETROID_SLIDE_HEIGHT_PX = 890f

    /** The Retroid's slide width in device pixels. */
    private const val RETROID_SLIDE_WIDTH_PX = 1794f

    /** The factor to author on this slide: exactly 1 on the reference slide itself. */
    fun factor(slideWidthDp: Dp): Float = (slideWidthDp / referenceSlide.width).coerceIn(MIN_FACTOR, MAX_FACTOR)

    /**
     * [length] as a fraction of a canvas [total] wide, or 0 when [total] is not
     * positive.
     */
    fun fractionOfReference(
        length: Dp,
        total: Dp,
    ): Float =
        if (total > 0.dp) length / total else 0f

    /**
     * The slide a pitch set authors against: the Retroid's slide in dp, 1794 x 890
     * device pixels at a density of 2.25.
     */
    val referenceSlide: DpSize =
        DpSize(
            width = (RETROID_SLIDE_WIDTH_PX / RETROID_DENSITY).dp,
            height = (RETROID_SLIDE_HEIGHT_PX / RETROID_DENSITY).dp,
        )
}
