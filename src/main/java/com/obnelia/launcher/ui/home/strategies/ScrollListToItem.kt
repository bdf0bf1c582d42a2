/*
 * Jumps the lazy list to index at once, with no animation and zero offset.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollListToItem(
    listState: LazyListState,
    index: Int,
) {
    listState.scrollToItem(index)
}
