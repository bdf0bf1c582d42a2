/*
 * Adapts an item-based span function to the index-based form a lazy grid requests, looking each
 * item up in the held list.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ThemeCardsSpan(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    /**
     * For index 2 it returns span(scope, items[2]), and an index outside the list throws.
     */
    override fun invoke(p1: LazyGridItemSpanScope, p2: Int): GridItemSpan =
        span(p1, items[p2])
}
