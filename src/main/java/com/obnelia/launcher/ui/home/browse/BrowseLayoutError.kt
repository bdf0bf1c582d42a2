package com.obnelia.launcher.ui.home.browse

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import kotlin.math.abs

/**
 * Centre-on-focus residual: the signed distance in px from the viewport centre to the centre of
 * [targetIndex] (negative = the target's centre is above the viewport centre). `null` while nothing
 * is laid out or the position cannot be derived.
 *
 * Two cases:
 *   - target IS laid out → [centrePxAt] − viewport centre (the direct measured residual).
 *   - target is NOT laid out → extrapolate from the nearest laid-out item by the window's average
 *     item size, so a target outside the laid-out range still yields a signed error.
 */
fun centreOnFocusErrorPx(
    viewportStartOffset: Int,
    viewportEndOffset: Int,
    targetIndex: Int,
    visibleItems: BrowseViewportItems,
): Float? {
    // An empty window has no item to measure or extrapolate from. Returning here also keeps the
    // average below from dividing by a zero count.
    if (visibleItems.isEmpty()) return null
    // Kept as a Float so an odd viewport span keeps its half pixel: start 0 and end 1001 give a
    // centre of 500.5.
    val viewportCentrePx = (viewportStartOffset + viewportEndOffset) / 2f
    // Sum the sizes and track the laid-out item nearest (by index) to the target, returning
    // early if the target itself is laid out.
    var totalSizePx = 0L
    // The Int.MAX_VALUE start means the first laid-out item always becomes the nearest. The strict
    // `<` keeps the earlier position on a tie.
    var nearestPos = 0
    var nearestDistance = Int.MAX_VALUE
    for (position in 0 until visibleItems.count) {
        val index = visibleItems.indexAt(position)
        if (index == targetIndex) {
            return visibleItems.centrePxAt(position) - viewportCentrePx
        }
        // Summed as a Long so many large items cannot overflow Int before the average is taken.
        totalSizePx += visibleItems.sizePxAt(position)
        val distance = abs(index - targetIndex)
        if (distance < nearestDistance) {
            nearestDistance = distance
            nearestPos = position
        }
    }
    // Worked example: three items summing 300 px give a pitch of 100. With the nearest item at
    // index 5 centred at 250 and the target at 8, the estimate is 250 + 3 × 100 = 550. Against a
    // viewport centre of 500, the residual is +50.
    val averagePitch = totalSizePx.toFloat() / visibleItems.count
    // Items that all measure zero give no step to extrapolate by, so the error is reported as
    // unknown rather than 0.
    if (averagePitch <= 0f) return null
    val estimatedCentrePx = visibleItems.centrePxAt(nearestPos) +
        (targetIndex - visibleItems.indexAt(nearestPos)) * averagePitch
    return estimatedCentrePx - viewportCentrePx
}

fun centreOnFocusErrorPx(
    viewportStartOffset: Int,
    viewportEndOffset: Int,
    targetIndex: Int,
    visibleItems: List<BrowseViewportItem>,
): Float? =
    centreOnFocusErrorPx(
        viewportStartOffset = viewportStartOffset,
        viewportEndOffset = viewportEndOffset,
        targetIndex = targetIndex,
        visibleItems = visibleItems.asBrowseViewportItems(),
    )

/**
 * Map the live, unsnapped viewport centre back to the list index whose centre sits nearest to
 * it. Delegates to the pure [browseKeylineIndex] with the browse keyline offset
 * ([browseCentreKeylineOffsetPx]). Returns null when nothing is laid out yet.
 */
fun nearestIndexToViewportCentre(
    viewportStartOffset: Int,
    viewportEndOffset: Int,
    visibleItems: BrowseViewportItems,
): Int? =
    browseKeylineIndex(
        offsetPx = browseCentreKeylineOffsetPx(viewportStartOffset, viewportEndOffset),
        visibleItems = visibleItems,
    )

fun nearestIndexToViewportCentre(
    viewportStartOffset: Int,
    viewportEndOffset: Int,
    visibleItems: List<BrowseViewportItem>,
): Int? =
    nearestIndexToViewportCentre(
        viewportStartOffset = viewportStartOffset,
        viewportEndOffset = viewportEndOffset,
        visibleItems = visibleItems.asBrowseViewportItems(),
    )

/** Convenience overload bound to the live LazyListLayoutInfo. */
fun nearestIndexToViewportCentre(layoutInfo: LazyListLayoutInfo): Int? =
    nearestIndexToViewportCentre(
        viewportStartOffset = layoutInfo.viewportStartOffset,
        viewportEndOffset = layoutInfo.viewportEndOffset,
        visibleItems = layoutInfo.browseViewportItems(),
    )

/** Convenience mirror of the pure centre-on-focus error — binds to the live layoutInfo. */
fun centreOnFocusErrorPx(
    layoutInfo: LazyListLayoutInfo,
    targetIndex: Int,
): Float? =
    centreOnFocusErrorPx(
        viewportStartOffset = layoutInfo.viewportStartOffset,
        viewportEndOffset = layoutInfo.viewportEndOffset,
        targetIndex = targetIndex,
        visibleItems = layoutInfo.browseViewportItems(),
    )
