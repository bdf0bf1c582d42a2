/*
 * Supplies the Pager's fling target page by packing the Pager's snap arguments into a
 * CarouselNativeTouchFling and returning whatever carouselNativeTouchTargetPage picks for it.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerSnapDistance

/**
 * Replaces only the target page. Pager still owns the scroll and settle.
 */
@OptIn(ExperimentalFoundationApi::class)
internal object CarouselNativeTouchSnapDistance : PagerSnapDistance {
    /**
     * Each Pager argument maps by position onto the matching field, so the signed velocity and the
     * pixel page size and spacing pass through unchanged.
     */
    override fun calculateTargetPage(
        startPage: Int,
        suggestedTargetPage: Int,
        velocity: Float,
        pageSize: Int,
        pageSpacing: Int,
    ): Int =
        carouselNativeTouchTargetPage(
            CarouselNativeTouchFling(
                startPage = startPage,
                suggestedTargetPage = suggestedTargetPage,
                velocityPxPerSec = velocity,
                pageSizePx = pageSize,
                pageSpacingPx = pageSpacing,
            ),
        )
}
