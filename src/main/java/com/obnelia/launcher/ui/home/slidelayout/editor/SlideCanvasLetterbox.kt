package com.obnelia.launcher.ui.home.slidelayout.editor

import androidx.compose.ui.geometry.Rect
import kotlin.math.abs

/**
 * Fits [container] to a centred rectangle whose width/height ratio is [aspect].
 *
 * An empty container, or a non-finite or non-positive ratio, returns the
 * container unchanged.
 */

// Ratios closer than this count as already matching.
private const val ASPECT_EPSILON = 0.005f

fun Rect.letterbox(aspect: Float): Rect {
    // This guard also prevents division by zero in the ratio below.
    if (width <= 0f || height <= 0f || !aspect.isFinite() || aspect <= 0f) return this
    val containerAspect = width / height
    // Near-equal ratios skip sub-pixel bands.
    return if (abs(containerAspect - aspect) < ASPECT_EPSILON) {
        this // already at the canvas aspect within tolerance — no bands
    } else if (containerAspect > aspect) {
        // pillarbox: bands left/right
        val drawWidth = height * aspect
        // For 200×100 at aspect 1, drawWidth is 100 and inset is 50, giving 50..150.
        val inset = (width - drawWidth) / 2f
        Rect(left + inset, top, right - inset, bottom)
    } else {
        // letterbox: bands top/bottom
        val drawHeight = width / aspect
        // For 100×200 at aspect 1, drawHeight is 100 and inset is 50.
        val inset = (height - drawHeight) / 2f
        Rect(left, top + inset, right, bottom - inset)
    }
}
