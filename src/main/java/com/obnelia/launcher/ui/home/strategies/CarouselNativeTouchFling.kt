package com.obnelia.launcher.ui.home.strategies

/**
 * Pager inputs required to choose a finger-follow target page.
 *
 * @property startPage page index at the start of the current settle.
 * @property suggestedTargetPage target page suggested by the Pager.
 * @property velocityPxPerSec signed fling velocity.
 * @property pageSizePx current Pager main-axis page size.
 * @property pageSpacingPx current Pager main-axis page spacing.
 */
internal data class CarouselNativeTouchFling(
    val startPage: Int,
    val suggestedTargetPage: Int,
    val velocityPxPerSec: Float,
    val pageSizePx: Int,
    val pageSpacingPx: Int,
)
