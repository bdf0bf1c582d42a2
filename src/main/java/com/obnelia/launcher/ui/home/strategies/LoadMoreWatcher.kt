/*
 * Sends the grid's last visible index and total item count to LoadMoreCollector whenever the
 * layout changes. The collect suspends until its coroutine is cancelled.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow

internal suspend fun watchForLoadMore(
    gridState: LazyGridState,
    onLoadMore: (() -> Unit)?,
    loadRequested: MutableState<Boolean>,
) {
    snapshotFlow {
        val layoutInfo = gridState.layoutInfo
        val totalItems = layoutInfo.totalItemsCount
        // With no visible items, the index is reported as 0.
        val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
        lastVisibleIndex to totalItems
    }.collect(LoadMoreCollector(onLoadMore, loadRequested))
}
