package com.obnelia.launcher.ui.home.strategies

import androidx.compose.runtime.MutableState
import com.obnelia.launcher.ui.home.GameTile

/**
 * Checks if more games should be loaded based on carousel position.
 *
 * Calls onLoadMore callback when the load-more decision requests it.
 */
internal fun checkLoadMore(
    onLoadMore: (() -> Unit)?,
    activeIndex: Int,
    games: List<GameTile>,
    totalGameCount: Int,
    loadRequested: MutableState<Boolean>
) {
    val decision = calculateCarouselLoadMoreDecision(
        onLoadMore != null,
        activeIndex,
        games.size,
        totalGameCount,
        loadRequested.value,
    )
    // The flag is stored before onLoadMore runs, so a check made from inside the callback sees the
    // updated request state.
    loadRequested.value = decision.nextLoadRequested
    if (decision.shouldRequest) {
        onLoadMore?.invoke()
    }
}
