package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState

/**
 * Returns the list state's current layout info at each call rather than a captured snapshot.
 */
private class LayoutInfoGetter(private val listState: LazyListState) : () -> LazyListLayoutInfo {
    override fun invoke() = listState.layoutInfo
}
