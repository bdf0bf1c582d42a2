package com.obnelia.launcher.ui.home

const val OUTLINE_WIDTH_MAX_SCALE = 1.6f
const val OUTLINE_WIDTH_MIN_SCALE = 0.6f
const val OUTLINE_WIDTH_REFERENCE_CARD_DIM_PX = 480.0f

/**
 * Resolves the outline width for a view mode. List keeps the base width
 * unchanged, grid scales it by the card size relative to a 120 dp card and
 * carousel scales it by the carousel height ratio. The resulting scale is
 * clamped by [scaledOutlineWidthPx].
 */
internal fun resolvePerViewOutlineWidthPx(
    baseWidthPx: Float,
    viewMode: OutlineViewMode,
    gridCardSizeDp: Float = 120f,
    carouselHeightRatio: Float = 1f,
): Float {
    val ratio = when (viewMode) {
        OutlineViewMode.List -> 1f
        // A 180 dp card gives 1.5; a 60 dp card gives 0.5, clamped up to 0.6.
        OutlineViewMode.Grid -> gridCardSizeDp / 120f
        OutlineViewMode.Carousel ->
            carouselHeightRatio / 1f
    }
    return scaledOutlineWidthPx(baseWidthPx, rawScale = ratio)
}

/**
 * Rescales the outline width for the actual square card dimension a
 * platform grid stretches to, relative to
 * [OUTLINE_WIDTH_REFERENCE_CARD_DIM_PX]. A non-positive [cardMinDimPx]
 * (no card laid out yet) leaves the width untouched.
 */
internal fun resolvePlatformGridOutlineWidthPx(
    baseWidthPx: Float,
    cardMinDimPx: Int,
): Float {
    if (cardMinDimPx <= 0) return baseWidthPx
    // A 720 px card gives 720 / 480 = 1.5; a 960 px card gives 2.0, clamped to 1.6.
    val rawScale = cardMinDimPx / OUTLINE_WIDTH_REFERENCE_CARD_DIM_PX
    return scaledOutlineWidthPx(baseWidthPx, rawScale)
}

/**
 * Applies the final min/max clamp shared by every outline-width tier so
 * per-view and per-platform scaling stay inside the same guardrails.
 */
private fun scaledOutlineWidthPx(baseWidthPx: Float, rawScale: Float): Float {
    // A zero or negative base width is returned as is, without the clamp being applied.
    if (baseWidthPx <= 0f) return baseWidthPx
    val scale = rawScale
        .coerceIn(OUTLINE_WIDTH_MIN_SCALE, OUTLINE_WIDTH_MAX_SCALE)
    return baseWidthPx * scale
}
