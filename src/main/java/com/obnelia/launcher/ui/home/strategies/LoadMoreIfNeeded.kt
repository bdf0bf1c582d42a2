package com.obnelia.launcher.ui.home.strategies

import androidx.compose.runtime.MutableState

import com.obnelia.launcher.ui.home.GameTile

// Non-composable helper to trigger load-more callback and manage state; requests only once while near the end
internal fun loadMoreIfNeeded(
    onLoadMore: (() -> Unit)?,
    games: List<GameTile>,
    activeIndex: Int,
    loadRequested: MutableState<Boolean>
) {
    // With 100 games, index 80 onward counts as near the end, and the flag keeps this to one
    // request.
    val shouldLoadMore = onLoadMore != null &&
        games.isNotEmpty() &&
        activeIndex >= games.size - 20

    if (shouldLoadMore && !loadRequested.value) {
        loadRequested.value = true
        onLoadMore?.invoke()
    } else if (!shouldLoadMore) {
        loadRequested.value = false
    }
}
