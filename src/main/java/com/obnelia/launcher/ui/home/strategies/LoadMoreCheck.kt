package com.obnelia.launcher.ui.home.strategies

import com.obnelia.launcher.ui.home.GameTile

/** Invokes [onLoadMore] when the active item is within 20 items of the end. */
fun checkLoadMore(
    onLoadMore: (() -> Unit)?,
    games: List<GameTile>,
    activeIndex: Int,
) {
    // With 30 games, index 10 or later fires, again on every call.
    if (onLoadMore != null && games.isNotEmpty() && activeIndex >= games.size - 20) {
        onLoadMore()
    }
}
