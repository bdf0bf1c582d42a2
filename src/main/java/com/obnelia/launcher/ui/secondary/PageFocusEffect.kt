/*
 * Suspends while collecting the pager's current page as a flow, handing each distinct value to
 * FocusContainerCollector; it returns only by cancellation.
 */
package com.obnelia.launcher.ui.secondary

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.focus.FocusRequester
import com.obnelia.launcher.ui.secondary.widgets.SecondaryWidget

internal suspend fun pageFocusEffect(
    pagerState: PagerState,
    focusRequester: FocusRequester,
    widgets: List<SecondaryWidget>,
) {
    snapshotFlow { pagerState.currentPage }
        .collect(FocusContainerCollector(focusRequester, widgets))
}
