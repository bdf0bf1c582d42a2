package com.obnelia.launcher.ui.home.browse

/**
 * Read-only view over the visible items of a lazy list or grid, accessed by
 * position, with offsets and sizes in px along the scroll axis.
 */
interface BrowseViewportItems {
    /**
     * Number of visible items; valid positions run from 0 until count and are not item indices.
     */
    val count: Int

    /** Item index of the visible item at [position]. */
    fun indexAt(position: Int): Int

    /** Px offset along the scroll axis for the item at [position]. */
    fun offsetPxAt(position: Int): Int

    /** Px extent along the scroll axis for the item at [position]. */
    fun sizePxAt(position: Int): Int
}
