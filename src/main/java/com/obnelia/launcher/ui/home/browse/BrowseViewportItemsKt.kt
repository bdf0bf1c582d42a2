@file:JvmName("BrowseViewportItemsKt")

package com.obnelia.launcher.ui.home.browse

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.grid.LazyGridLayoutInfo

/**
 * Positions run from 0 until count, so an empty view has no valid position to read.
 */
internal fun BrowseViewportItems.isEmpty(): Boolean = count == 0

/** Px centre along the scroll axis of the item at [position] (offset + size/2). */
internal fun BrowseViewportItems.centrePxAt(position: Int): Float =
    offsetPxAt(position) + sizePxAt(position) / 2f

/** Adapter over a fixed list of items. */
internal fun List<BrowseViewportItem>.asBrowseViewportItems(): BrowseViewportItems =
    object : BrowseViewportItems {
        // Positions index the list directly, so an out-of-range position throws.
        override val count get() = this@asBrowseViewportItems.size
        override fun indexAt(position: Int) = this@asBrowseViewportItems[position].index
        override fun offsetPxAt(position: Int) = this@asBrowseViewportItems[position].offsetPx
        override fun sizePxAt(position: Int) = this@asBrowseViewportItems[position].sizePx
    }

/** View over the visible items of a lazy list, without copying them. */
internal fun LazyListLayoutInfo.browseViewportItems(): BrowseViewportItems =
    object : BrowseViewportItems {
        // Each member reads visibleItemsInfo afresh, and nothing is copied when the view is built.
        override val count get() = visibleItemsInfo.size
        override fun indexAt(position: Int) = visibleItemsInfo[position].index
        override fun offsetPxAt(position: Int) = visibleItemsInfo[position].offset
        override fun sizePxAt(position: Int) = visibleItemsInfo[position].size
    }

/** Grid flavour of [browseViewportItems] along the vertical axis. */
internal fun LazyGridLayoutInfo.browseVerticalViewportItems(): BrowseViewportItems =
    object : BrowseViewportItems {
        override val count get() = visibleItemsInfo.size
        override fun indexAt(position: Int) = visibleItemsInfo[position].index
        // Only the y offset and height are read, so items in one grid row report the same offset.
        override fun offsetPxAt(position: Int) = visibleItemsInfo[position].offset.y
        override fun sizePxAt(position: Int) = visibleItemsInfo[position].size.height
    }
