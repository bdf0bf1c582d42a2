package com.obnelia.launcher.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.min

/**
 * Returns false both when the row sticks out and when the delta is null, which happens when
 * columns is not positive or no item of the row is visible.
 */
internal fun isPlatformGridRowFullyVisibleInViewport(
    targetRowStartIndex: Int,
    columns: Int,
    visibleItems: List<PlatformGridViewportItem>,
    viewportStartOffset: Int,
    viewportEndOffset: Int,
): Boolean = platformGridRowScrollDeltaToFullyVisible(
    targetRowStartIndex = targetRowStartIndex,
    columns = columns,
    visibleItems = visibleItems,
    viewportStartOffset = viewportStartOffset,
    viewportEndOffset = viewportEndOffset,
) == 0f

/**
 * Returns padding (in px) to apply along the **main axis** of the grid.
 *
 * - Vertical grid: top = [overlayTopInsetPx], bottom = [overlayBottomInsetPx]
 * - Horizontal grid: start = end = [horizontalEdgePaddingPx]
 */
internal fun platformGridMainAxisInsetsPx(
    orientation: PlatformGridOrientation,
    overlayTopInsetPx: Int,
    overlayBottomInsetPx: Int,
    horizontalEdgePaddingPx: Int,
): PlatformGridMainAxisInsets = when (orientation) {
    PlatformGridOrientation.Horizontal -> PlatformGridMainAxisInsets(
        startPx = horizontalEdgePaddingPx,
        endPx = horizontalEdgePaddingPx,
    )
    PlatformGridOrientation.Vertical -> PlatformGridMainAxisInsets(
        startPx = overlayTopInsetPx,
        endPx = overlayBottomInsetPx,
    )
}

internal fun platformGridRowScrollDeltaToFullyVisible(
    targetRowStartIndex: Int,
    columns: Int,
    visibleItems: List<PlatformGridViewportItem>,
    viewportStartOffset: Int,
    viewportEndOffset: Int,
    viewportPaddingPx: Int = 0,
): Float? {
    if (columns <= 0) return null
    // Rounds each item index down to the first index of its row, so with 3 columns index 7 maps to
    // 6. The target must be such a row start to match anything.
    val rowItems = visibleItems.filter { it.index / columns * columns == targetRowStartIndex }
    if (rowItems.isEmpty()) return null

    // The padding shrinks the viewport only while some room is left between its edges.
    val paddingPx = viewportPaddingPx.coerceAtLeast(0)
    val paddedStart = viewportStartOffset + paddingPx
    val paddedEnd = viewportEndOffset - paddingPx
    val usePadding = paddedEnd > paddedStart
    val effectiveStart = if (usePadding) paddedStart else viewportStartOffset
    val effectiveEnd = if (usePadding) paddedEnd else viewportEndOffset
    val rowStartOffset = rowItems.minOf { it.mainAxisOffset }
    val rowEndOffset = rowItems.maxOf { it.mainAxisOffset + it.mainAxisSize }
    return when {
        // The start edge is checked first, so a row taller than the effective viewport is aligned
        // to its start. A negative delta scrolls back.
        rowStartOffset < effectiveStart -> (rowStartOffset - effectiveStart).toFloat()
        rowEndOffset > effectiveEnd -> (rowEndOffset - effectiveEnd).toFloat()
        else -> 0f
    }
}

/**
 * Reserves extra main-axis space for scaled active cards.
 */
internal fun platformGridActiveCardScaleMarginPx(
    columns: Int,
    animateActiveCard: Boolean,
    isRapidScrolling: Boolean,
    visibleItems: List<PlatformGridViewportItem>,
): Int {
    if (!animateActiveCard || isRapidScrolling || visibleItems.isEmpty()) return 0

    // With two or fewer columns the cards are larger, so a smaller scale is used.
    val targetScale = if (columns <= 2) {
        1.015f
    } else {
        1.05f
    }
    if (targetScale <= 1f) return 0
    val scaleDelta = targetScale - 1f

    val maxVisibleMainAxisSizePx = visibleItems.maxOfOrNull { it.mainAxisSize } ?: return 0
    // The card grows about its centre, so only half the extra size spills past each edge. For a
    // 200px card at scale 1.05 that is 5px; the guard adds 1px + 2px, giving ceil(8) = 8.
    val measuredScaleOvershootPx = maxVisibleMainAxisSizePx * scaleDelta / 2f
    val roundingGuardPx = maxVisibleMainAxisSizePx * 0.005f
    return ceil(measuredScaleOvershootPx + (roundingGuardPx + 2f)).toInt()
}

internal fun platformGridOffscreenRowScrollDelta(
    targetRowStartIndex: Int,
    columns: Int,
    visibleItems: List<PlatformGridViewportItem>,
    rowSpacingPx: Int = 0,
): Float? {
    if (columns <= 0 || visibleItems.isEmpty()) return null

    val rowTopByStart = visibleItems
        .groupBy { it.index / columns * columns }
        .mapValues { (_, rowItems) -> rowItems.minOf { it.mainAxisOffset } }
    if (rowTopByStart.isEmpty()) return null

    val sortedRowStarts = rowTopByStart.keys.sorted()
    val firstVisibleRowStart = sortedRowStarts.first()
    val lastVisibleRowStart = sortedRowStarts.last()
    // Rows from the first to the last visible one get no estimate and yield null.
    if (targetRowStartIndex in firstVisibleRowStart..lastVisibleRowStart) return null

    val rowStepPx = estimatePlatformGridRowStepPx(
        sortedRowStarts = sortedRowStarts,
        rowTopByStart = rowTopByStart,
        visibleItems = visibleItems,
        rowSpacingPx = rowSpacingPx,
    )
    if (rowStepPx <= 0f) return null

    return when {
        targetRowStartIndex > lastVisibleRowStart -> {
            ((targetRowStartIndex - lastVisibleRowStart) / columns) * rowStepPx
        }
        targetRowStartIndex < firstVisibleRowStart -> {
            -((firstVisibleRowStart - targetRowStartIndex) / columns) * rowStepPx
        }
        else -> null
    }
}

private fun estimatePlatformGridRowStepPx(
    sortedRowStarts: List<Int>,
    rowTopByStart: Map<Int, Int>,
    visibleItems: List<PlatformGridViewportItem>,
    rowSpacingPx: Int,
): Float {
    val rowTopDeltas = sortedRowStarts.zipWithNext().mapNotNull { (currentStart, nextStart) ->
        val currentTop = rowTopByStart[currentStart] ?: return@mapNotNull null
        val nextTop = rowTopByStart[nextStart] ?: return@mapNotNull null
        (nextTop - currentTop).takeIf { it > 0 }
    }
    // Averages only the positive gaps between consecutive visible row tops.
    if (rowTopDeltas.isNotEmpty()) return rowTopDeltas.average().toFloat()

    // With one visible row, or no positive gap, the step is taken as the largest item plus the row
    // spacing.
    val maxVisibleMainAxisSizePx = visibleItems.maxOfOrNull { it.mainAxisSize } ?: return 0f
    return (maxVisibleMainAxisSizePx + rowSpacingPx.coerceAtLeast(0)).toFloat()
}

/**
 * Applies a corrective adjustment so the entire row containing [targetRowStartIndex] is fully
 * inside the **content area** (i.e. inside the main-axis insets defined by
 * [overlayTopInsetPx]/[overlayBottomInsetPx] for vertical grids, or [horizontalEdgePaddingPx]
 * for horizontal grids).
 *
 * For scaled cards, the viewport is additionally inset by the active card scale margin.
 *
 * The correction is applied in up to 2 passes.
 */
private suspend fun applyPlatformGridScrollCorrectionIfNeeded(
    gridState: LazyGridState,
    targetRowStartIndex: Int,
    columns: Int,
    animateActiveCard: Boolean,
    isRapidScrolling: Boolean,
    useInstantScroll: Boolean,
    rowSpacingPx: Int,
    orientation: PlatformGridOrientation,
    overlayBottomInsetPx: Int = 0,
    overlayTopInsetPx: Int = 0,
    horizontalEdgePaddingPx: Int = 0,
) {
    val mainAxisInsets = platformGridMainAxisInsetsPx(
        orientation = orientation,
        overlayTopInsetPx = overlayTopInsetPx,
        overlayBottomInsetPx = overlayBottomInsetPx,
        horizontalEdgePaddingPx = horizontalEdgePaddingPx,
    )
    // The layout is read again on each pass, so a scroll by an estimated offscreen delta can be
    // followed by an exact correction.
    repeat(2) {
        val layoutInfo = gridState.layoutInfo
        val visibleItems = platformGridViewportItems(layoutInfo, orientation)
        val activeCardScalePaddingPx = platformGridActiveCardScaleMarginPx(
            columns = columns,
            animateActiveCard = animateActiveCard,
            isRapidScrolling = isRapidScrolling,
            visibleItems = visibleItems,
        )
        val delta = platformGridRowScrollDeltaToFullyVisible(
            targetRowStartIndex = targetRowStartIndex,
            columns = columns,
            visibleItems = visibleItems,
            viewportStartOffset = layoutInfo.viewportStartOffset + mainAxisInsets.startPx,
            viewportEndOffset = layoutInfo.viewportEndOffset - mainAxisInsets.endPx,
            viewportPaddingPx = activeCardScalePaddingPx,
        ) ?: platformGridOffscreenRowScrollDelta(
            targetRowStartIndex = targetRowStartIndex,
            columns = columns,
            visibleItems = visibleItems,
            rowSpacingPx = rowSpacingPx,
        ) ?: return
        // A delta within half a pixel counts as already in place, which stops the passes from
        // chasing rounding jitter.
        if (abs(delta) <= 0.5f) return
        gridState.scrollByMode(delta, useInstantScroll)
    }
}

internal fun platformGridCardAspectRatio(cardShape: PlatformGridCardShape): Float = when (cardShape) {
    PlatformGridCardShape.Square -> 1f
    PlatformGridCardShape.Landscape -> 16f / 9f
    PlatformGridCardShape.Vertical -> 1f / 1.5f
}

/**
 * The size is 11% of the shorter card side, held between 11 and 28. A shorter side of 120 gives
 * 13.2.
 */
internal fun platformGridTitleFontSizeSp(cardWidthDp: Float, cardHeightDp: Float): Float =
    (min(cardWidthDp, cardHeightDp) * 0.11f).coerceIn(11f, 28f)
