package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState

/**
 * Snaps the pager to [followerTargetPage] when it rests between pages; a pager that is already
 * settled (`currentPageOffsetFraction == 0f`) is left alone.
 */
internal suspend fun followScrollToPage(
    pagerState: PagerState,
    followerTargetPage: Int,
    isProgrammaticScroll: MutableState<Boolean>,
    userDragged: MutableState<Boolean>,
) {
    // A settled pager returns early, so userDragged keeps its value; otherwise it is cleared
    // before snapping.
    if (pagerState.currentPageOffsetFraction == 0f) return
    isProgrammaticScroll.value = true
    userDragged.value = false
    try {
        pagerState.scrollToPage(followerTargetPage)
    } finally {
        // Lowered in finally so cancellation cannot leave it true.
        isProgrammaticScroll.value = false
    }
}
