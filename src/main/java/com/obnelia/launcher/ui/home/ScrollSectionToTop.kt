package com.obnelia.launcher.ui.home

import androidx.compose.foundation.lazy.LazyListState

/**
 * runCatching also catches the CancellationException of an interrupted scroll, so the caller
 * continues normally.
 */
private suspend fun scrollSectionToTop(
    drawerListState: LazyListState,
    index: Int,
) {
    // Any failure of the scroll animation is ignored.
    runCatching { drawerListState.animateScrollToItem(index) }
}
