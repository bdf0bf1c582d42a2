package com.obnelia.launcher.ui.home.browse

import android.util.Log

/** The pitch of one grid row: the first visible tile's height plus the item spacing; null when nothing is laid out. */
internal fun browseGridRowPitchPx(visibleItems: BrowseViewportItems, itemSpacingPx: Number): Float? {
    if (visibleItems.isEmpty()) return null
    val pitch = visibleItems.sizePxAt(0) + itemSpacingPx.toFloat()
    return pitch.takeIf { it > 0f }
}

/**
 * The tile in the row of [tileIndex] that sits in the active tile's column, so a vertical hold
 * keeps its column; clamped to [lastIndex].
 */
internal fun browseGridRowToTileIndex(tileIndex: Int, activeIndex: Int, rowStride: Int, lastIndex: Int): Int {
    val stride = rowStride.coerceAtLeast(1)
    val column = activeIndex.coerceAtLeast(0) % stride
    return (tileIndex / stride * stride + column).coerceIn(0, lastIndex.coerceAtLeast(0))
}

/** The active-card zoom of a tile and whether it eases there (it jumps while browsing travels). */
internal data class BrowseActivationVisual(val scale: Float, val animated: Boolean)

internal fun browseActivationVisual(
    activationActive: Boolean,
    localTravelling: Boolean,
    motion: BrowseMotionSpec,
): BrowseActivationVisual = BrowseActivationVisual(
    scale = if (activationActive) motion.gridActiveCardScale else 1f,
    animated = !localTravelling,
)

/** Reports which cover a browse surface displayed, and from which source, to the probe log. */
internal object BrowseCoverProbe {
    fun onCoverDisplayed(surface: String, uri: String?, source: String, intrinsicW: Int, intrinsicH: Int) {
        if (!BrowseProbe.enabled || !BrowseProbe.verboseLogging) return
        Log.d(BrowseProbe.TAG, "cover surface=$surface source=$source size=${intrinsicW}x$intrinsicH uri=$uri")
    }
}

/** The pager page under the keyline: the page nearest [currentPage] plus its offset [fraction]. */
fun browsePageKeylineIndex(currentPage: Int, fraction: Float): Int = kotlin.math.round(currentPage + fraction).toInt()

/** The pitch of one list step: the distance between two laid-out neighbours, else one item plus the spacing; null when nothing is laid out. */
fun browseStepPitchPx(layoutInfo: androidx.compose.foundation.lazy.LazyListLayoutInfo): Float? {
    val items = layoutInfo.visibleItemsInfo
    if (items.isEmpty()) return null
    val pitch = if (items.size >= 2) {
        (items[1].offset - items[0].offset).toFloat()
    } else {
        (items[0].size + layoutInfo.mainAxisItemSpacing).toFloat()
    }
    return pitch.takeIf { it > 0f }
}
