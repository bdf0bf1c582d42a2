/*
 * Jumps the pager to a page without animation, raising isProgrammaticScroll during the jump and
 * clearing userDragged first.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState

internal suspend fun scrollToPageFromContent(
    pagerState: PagerState,
    page: Int,
    isProgrammaticScroll: MutableState<Boolean>,
    userDragged: MutableState<Boolean>,
) {
    isProgrammaticScroll.value = true
    userDragged.value = false
    try {
        pagerState.scrollToPage(page)
    } finally {
        // This runs even if scrollToPage throws or is cancelled.
        isProgrammaticScroll.value = false
    }
}
