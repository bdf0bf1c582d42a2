@file:JvmName("VideoDisplayAspectKt")

package com.obnelia.launcher.ui.home.background

import kotlin.math.abs

/**
 * Returns the displayed width / height ratio of a video, or null when the dimensions are not
 * usable. A quarter-turn rotation swaps width and height; the result is clamped to 0.4..2.5.
 */
internal fun videoDisplayAspectRatio(
    width: Int,
    height: Int,
    pixelWidthHeightRatio: Float,
    unappliedRotationDegrees: Int
): Float? {
    if (
        width <= 0 ||
        height <= 0 ||
        !pixelWidthHeightRatio.isFinite() ||
        pixelWidthHeightRatio <= 0f
    ) {
        return null
    }
    // E.g. 1920 x 1080 with square pixels gives 1.78; turned sideways it becomes 0.56.
    val bufferAspect = width * pixelWidthHeightRatio / height
    // Extreme pixel ratios can overflow or underflow here.
    if (!bufferAspect.isFinite() || bufferAspect <= 0f) return null
    // 90, 270 and -90 count as sideways; 0 and 180 keep the buffer aspect.
    val turnedSideways = abs(unappliedRotationDegrees).mod(HALF_TURN_DEGREES) == QUARTER_TURN_DEGREES
    val displayAspect = if (turnedSideways) 1f / bufferAspect else bufferAspect
    return displayAspect.takeIf(Float::isFinite)?.takeIf { it > 0f }?.coerceIn(0.4f, 2.5f)
}

private const val HALF_TURN_DEGREES = 180
private const val QUARTER_TURN_DEGREES = 90
