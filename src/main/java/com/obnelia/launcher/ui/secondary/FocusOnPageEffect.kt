/*
 * Requests focus whenever the pager's current page, including the first one composed, passes
 * shouldFocusContainer for the widget list.
 */
package com.obnelia.launcher.ui.secondary

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.focus.FocusRequester
import com.obnelia.launcher.ui.secondary.widgets.SecondaryWidget

@Composable
internal fun focusOnPageEffect(
    pagerState: PagerState,
    focusRequester: FocusRequester,
    widgets: List<SecondaryWidget>,
) {
    // Keying on currentPage cancels and restarts the effect on each page change.
    LaunchedEffect(pagerState.currentPage) {
        if (shouldFocusContainer(widgets, pagerState.currentPage)) {
            focusRequester.requestFocus()
        }
    }
}
