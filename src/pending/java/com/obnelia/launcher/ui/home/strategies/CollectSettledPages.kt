package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.obnelia.launcher.ui.home.GameTile

/**
 * Collects settled page changes from a PagerState.
 *
 * Converts display index to original index (accounting for reversed direction)
 * and emits onGameSelected events, handling user-drag and programmatic scroll guards.
 */
internal suspend fun collectSettledPages(
    pagerState: PagerState,
    onGameSelected: (Int) -> Unit,
    games: List<GameTile>,
    currentUseReversed: State<Boolean>,
    isProgrammaticScroll: MutableState<Boolean>,
    userDragged: MutableState<Boolean>,
    currentActiveIndex: State<Int>
) {
    // snapshotFlow emits only when settledPage changes, so settling again on the same page yields
    // no event; this suspends until the calling scope is cancelled.
    snapshotFlow { pagerState.settledPage }.collect(
        SettledPageCollector(
            onGameSelected = onGameSelected,
            games = games,
            currentUseReversed = currentUseReversed,
            isProgrammaticScroll = isProgrammaticScroll,
            userDragged = userDragged,
            currentActiveIndex = currentActiveIndex,
        )
    )
}
