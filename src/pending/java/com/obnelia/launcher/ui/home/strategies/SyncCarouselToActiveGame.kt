/*
 * Moves the pager to the page that shows the active game, clamping the index and mapping it
 * through the possibly reversed display order.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.obnelia.launcher.ui.home.GameTile

internal suspend fun syncCarouselToActiveGame(
    games: List<GameTile>,
    activeIndex: Int,
    pagerState: PagerState,
    currentUseReversed: State<Boolean>,
    isProgrammaticScroll: MutableState<Boolean>,
    userDragged: MutableState<Boolean>,
) {
    // With no games, coerceIn(0, -1) would throw, so return first.
    if (games.isEmpty()) return
    // With 5 games, an activeIndex of 7 becomes 4 before the mapping.
    val targetPage = games.contentToDisplayIndex(currentUseReversed, activeIndex.coerceIn(0, games.lastIndex))
    // If the pager is already on that page, both flags are left untouched.
    if (pagerState.currentPage == targetPage) return
    isProgrammaticScroll.value = true
    userDragged.value = false
    try {
        pagerState.scrollToPage(targetPage)
    } finally {
        isProgrammaticScroll.value = false
    }
}
