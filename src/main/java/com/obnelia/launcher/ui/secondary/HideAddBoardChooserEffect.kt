/*
 * Closes the add-board chooser when the widget list or the current page changes and that page no
 * longer shows the external widget board.
 */
package com.obnelia.launcher.ui.secondary

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import com.obnelia.launcher.ui.secondary.widgets.SecondaryWidget

@Composable
internal fun hideAddBoardChooserEffect(
    widgets: List<SecondaryWidget>,
    pagerState: PagerState,
    showAddBoardChooser: MutableState<Boolean>,
) {
    LaunchedEffect(widgets, pagerState.currentPage) {
        // An out-of-range page yields null, which also closes it.
        if (widgets.getOrNull(pagerState.currentPage) != SecondaryWidget.ExternalWidgetBoard) {
            showAddBoardChooser.value = false
        }
    }
}
