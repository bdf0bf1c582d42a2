package com.obnelia.launcher.ui.home

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Adapts a (scope, index, source) span function to the 2-arg LazyGridScope span slot. */
private class ItemSpanAdapter(
    private val span: (LazyGridItemSpanScope, Int, OverlayCopySource) -> GridItemSpan,
    private val items: List<OverlayCopySource>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The grid passes i, which must be a valid index into items. Otherwise items[i] throws
     * IndexOutOfBoundsException.
     */
    override fun invoke(scope: LazyGridItemSpanScope, i: Int) = span(scope, i, items[i])
}
