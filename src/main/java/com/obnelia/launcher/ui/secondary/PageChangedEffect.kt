/*
 * Reports each new current page of the pager to onPageChanged, including the page present on first
 * composition.
 */
package com.obnelia.launcher.ui.secondary

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

@Composable
internal fun pageChangedEffect(
    onPageChanged: (Int) -> Unit,
    pagerState: PagerState,
) {
    LaunchedEffect(pagerState.currentPage) {
        onPageChanged(pagerState.currentPage)
    }
}
