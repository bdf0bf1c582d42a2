/*
 * Renders one page of the widget pager by looking up the widget at the page index and passing it
 * to WidgetContent along with all the content slots. A page counts as active only when it matches
 * pagerState.currentPage, so neighbouring pages composed by the pager get false.
 */
package com.obnelia.launcher.ui.secondary

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.ui.secondary.widgets.SecondaryWidget

/** Provides the widget HorizontalPager page content for a given index. */
class SecondaryWidgetPage(
    private val widgets: List<SecondaryWidget>,
    private val pagerState: PagerState,
    private val wallBottomInsetProvider: () -> Dp,
    private val wallViewContent: @Composable (isActive: Boolean, wallBottomInsetProvider: () -> Dp) -> Unit,
    private val appDrawerContent: @Composable (isActive: Boolean) -> Unit,
    private val mainScreenMirrorContent: @Composable (isActive: Boolean) -> Unit,
    private val externalWidgetBoardContent: @Composable () -> Unit,
) {
    @Composable
    operator fun invoke(pagerScope: PagerScope, page: Int) {
        // An index past the end of widgets renders nothing instead of throwing.
        val widget = widgets.getOrNull(page) ?: return
        val isActive = page == pagerState.currentPage
        WidgetContent(
            widget = widget,
            isActive = isActive,
            wallBottomInsetProvider = wallBottomInsetProvider,
            wallViewContent = wallViewContent,
            appDrawerContent = appDrawerContent,
            mainScreenMirrorContent = mainScreenMirrorContent,
            externalWidgetBoardContent = externalWidgetBoardContent,
        )
    }
}
