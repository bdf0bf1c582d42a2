package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.lazy.LazyListState

/**
 * Scrolls to [index] at a caller-specified pixel offset from the start of the
 * viewport.
 */
suspend fun scrollListToItemWithOffset(
    listState: LazyListState,
    index: Int,
    scrollOffset: Int,
) {
    // Jumps without animation; the offset is in pixels, not dp.
    listState.scrollToItem(index, scrollOffset)
}
