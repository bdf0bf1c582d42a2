package com.obnelia.launcher.ui.home.browse

/**
 * One visible browse item, in pixel coordinates along the scroll axis.
 */
data class BrowseViewportItem(
    val index: Int,
    /** Offset of the item's leading edge along the scroll axis. */
    val offsetPx: Int,
    val sizePx: Int,
)
