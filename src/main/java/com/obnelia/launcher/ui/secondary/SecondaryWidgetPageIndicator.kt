/*
 * Draws the page dots, taking the dot count from widgets.size and the highlighted dot from
 * pagerState.currentPage. Because currentPage is read during composition, the dots recompose
 * whenever the page changes.
 */
package com.obnelia.launcher.ui.secondary

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import com.obnelia.launcher.ui.secondary.widgets.SecondaryWidget

/** Renders the widget page dots overlay. */
class SecondaryWidgetPageIndicator(
    private val widgets: List<SecondaryWidget>,
    private val pagerState: PagerState,
) {
    @Composable
    operator fun invoke() {
        SecondaryPageIndicator(
            pageCount = widgets.size,
            currentPage = pagerState.currentPage,
        )
    }
}
