/*
 * Returns true only when spin is enabled and the cover's aspect ratio is not square.
 */
package com.obnelia.launcher.ui.home

import kotlin.math.abs

private const val SQUARE_COVER_ASPECT_RATIO = 1f
private const val SQUARE_COVER_ASPECT_TOLERANCE = 0.001f

fun shouldShowCoverSpinAspectHint(
    spinEnabled: Boolean,
    aspectRatio: Float,
): Boolean {
    // A ratio of 1.0005 counts as square, so there is no hint; 1.5 shows it.
    return spinEnabled &&
        abs(aspectRatio - SQUARE_COVER_ASPECT_RATIO) > SQUARE_COVER_ASPECT_TOLERANCE
}
