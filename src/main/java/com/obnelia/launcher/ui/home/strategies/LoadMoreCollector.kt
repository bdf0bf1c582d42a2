/*
 * Turns (lastVisibleIndex, totalItems) pairs into load-more calls. The shared loadRequested flag
 * acts as a latch, so each approach to the end of the list fires only once.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class LoadMoreCollector(
    private val onLoadMore: (() -> Unit)?,
    private val loadRequested: MutableState<Boolean>,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val lastVisibleIndex = value.first
        val totalItems = value.second
        // Near the end once the last visible item is within 20 items of the total.
        val nearEnd = onLoadMore != null && totalItems > 0 && lastVisibleIndex >= totalItems - 20
        // With 100 items, index 80 fires once. Index 85 then does nothing until the index falls
        // below 80 and clears the flag.
        if (nearEnd && !loadRequested.value) {
            loadRequested.value = true
            onLoadMore?.invoke()
        } else if (!nearEnd) {
            loadRequested.value = false
        }
    }
}
