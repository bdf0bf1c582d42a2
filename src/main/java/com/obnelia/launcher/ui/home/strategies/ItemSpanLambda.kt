/*
 * Adapts a span function that also takes the tile into the scope-and-index form the lazy grid's
 * span parameter expects.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.obnelia.launcher.ui.home.GameTile

internal class ItemSpanLambda(
    private val span: (LazyGridItemSpanScope, Int, GameTile) -> GridItemSpan,
    private val items: List<GameTile>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The tile is looked up by index, so items must match the grid's item count or this throws.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, index, items[index])
}
