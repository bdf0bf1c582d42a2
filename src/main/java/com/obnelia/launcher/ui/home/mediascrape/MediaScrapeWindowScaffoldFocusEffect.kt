package com.obnelia.launcher.ui.home.mediascrape

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus

// Scrolls the list back to the top, waits one frame, then requests the default focus.
internal suspend fun mediaScrapeWindowScaffoldFocusEffect(
    sectionListState: LazyListState,
    defaultFocusRequester: FocusRequester,
) {
    sectionListState.scrollToItem(index = 0)
    // One frame lets the list lay out at the top before focus is requested.
    withFrameNanos { }
    safeRequestFocus(defaultFocusRequester)
}
