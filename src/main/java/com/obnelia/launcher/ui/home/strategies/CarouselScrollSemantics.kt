package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.ScrollAxisRange
import androidx.compose.ui.semantics.horizontalScrollAxisRange
import androidx.compose.ui.semantics.semantics

/**
 * Half a page keeps an in-between value strictly off 0 and the last index.
 */
private const val EDGE_PAGE_OFFSET = 0.5f

/**
 * Exposes the Pager's horizontal scroll range to accessibility services.
 *
 * The value is 0 at the first page and the last page index at the final page. In between, the
 * current page is kept at least half a page away from both edges.
 */
@OptIn(ExperimentalFoundationApi::class)
internal fun Modifier.carouselScrollSemantics(state: PagerState): Modifier =
    semantics {
        horizontalScrollAxisRange = ScrollAxisRange(
            value = {
                val lastPage = (state.pageCount - 1).coerceAtLeast(0).toFloat()
                if (lastPage == 0f || !state.canScrollBackward) {
                    0f
                } else if (!state.canScrollForward) {
                    lastPage
                } else {
                    // With 5 pages, currentPage 0 while backward scrolling is possible reports
                    // 0.5, and currentPage 4 while forward scrolling is possible reports 3.5.
                    state.currentPage.toFloat()
                        .coerceIn(EDGE_PAGE_OFFSET, lastPage - EDGE_PAGE_OFFSET)
                }
            },
            maxValue = { (state.pageCount - 1).coerceAtLeast(0).toFloat() },
            reverseScrolling = false,
        )
    }
