/*
 * Adapts a span function that takes the scope, index and item into the index-only span lambda a
 * lazy grid expects.
 */
package com.obnelia.launcher.ui.setup

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

fun PlatformItemSpan(
    span: (LazyGridItemSpanScope, Int, Any?) -> GridItemSpan,
    items: List<Any?>,
): LazyGridItemSpanScope.(Int) -> GridItemSpan {
    return { index ->
        span(
            this,
            index,
            items[index],
        )
    }
}
