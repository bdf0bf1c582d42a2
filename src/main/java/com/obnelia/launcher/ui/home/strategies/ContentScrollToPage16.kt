package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState

/** Settles the pager to [page] on the same programmatic-scroll path used by sync and follow. */
internal suspend fun settleToPage(
    pagerState: PagerState,
    page: Int,
    isProgrammaticScroll: MutableState<Boolean>,
    userDragged: MutableState<Boolean>,
) {
    // No page check here, so it always scrolls and clears userDragged, even on the current page.
    scrollToPageFromContent(pagerState, page, isProgrammaticScroll, userDragged)
}
