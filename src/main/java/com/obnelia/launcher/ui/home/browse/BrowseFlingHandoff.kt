package com.obnelia.launcher.ui.home.browse

import androidx.compose.foundation.gestures.ScrollableState
import kotlinx.coroutines.delay

/**
 * When the owner becomes a touch fling, waits 64ms and then tells ownership whether
 * the native scroll is still in progress.
 */
private class BrowseFlingHandoff(
    private val ownership: BrowseOwnership,
    private val scrollableState: ScrollableState,
) {
    suspend fun handle(owner: BrowseMotionOwner) {
        // Any other owner returns at once, with no delay.
        if (owner == BrowseMotionOwner.TouchFling) {
            delay(64)
            // Scroll state is read after the 64ms wait, not when the fling took over.
            ownership.onFlingHandoffElapsed(scrollableState.isScrollInProgress)
        }
    }
}
