/*
 * Converts a per-platform grid span function into an index-based one, passing the span scope
 * through unchanged.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.obnelia.launcher.data.models.PlatformWithDetails

private class ItemsSpan(private val span: (LazyGridItemSpanScope, PlatformWithDetails) -> GridItemSpan, private val items: List<PlatformWithDetails>) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    /**
     * An index outside items throws from the list lookup.
     */
    override operator fun invoke(scope: LazyGridItemSpanScope, index: Int) = span(scope, items[index])
}
