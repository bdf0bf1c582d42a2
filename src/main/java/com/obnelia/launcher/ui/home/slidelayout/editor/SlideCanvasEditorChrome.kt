package com.obnelia.launcher.ui.home.slidelayout.editor

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * Pure placement and styling helpers for the edit-mode chrome.
 */
internal fun editorChipStyle(placed: Boolean, selected: Boolean): EditorChipStyle =
    EditorChipStyle(filled = placed, ringed = selected)

// Picks which of the bar's corner pairs gets the radius from the edge the bar is docked to.
internal fun editorBarCorners(dock: EditorBarDock, radius: Dp): EditorBarCorners =
    if (dock == EditorBarDock.Bottom) EditorBarCorners(radius, 0.dp) else EditorBarCorners(0.dp, radius)

// The bar docks at the slide's bottom unless the selected frame overlaps that strip, then at the top.
// Overlap is checked on both axes.
internal fun barDocks(rootRect: Rect?, barHeightPx: Float): EditorBarDocks? {
    // No docks without a non-empty frame and a positive bar height; callers then get no overlap
    // and dock at the bottom.
    if (rootRect == null || rootRect.isEmpty || barHeightPx <= 0f) return null
    return EditorBarDocks(
        bottom = Rect(rootRect.left, rootRect.bottom - barHeightPx, rootRect.right, rootRect.bottom),
        top = Rect(rootRect.left, rootRect.top, rootRect.right, rootRect.top + barHeightPx),
    )
}

/**
 * Overlap must be strictly greater than slack on both axes, so rects that only share an edge do
 * not count. Null or empty rects never overlap.
 */
internal fun barOverlaps(selectedRect: Rect?, barRect: Rect?, slack: Float = 0f): Boolean {
    if (selectedRect == null || barRect == null) return false
    if (selectedRect.isEmpty || barRect.isEmpty) return false
    val width = minOf(selectedRect.right, barRect.right) - maxOf(selectedRect.left, barRect.left)
    val height = minOf(selectedRect.bottom, barRect.bottom) - maxOf(selectedRect.top, barRect.top)
    return width > slack && height > slack
}

internal fun barDock(
    selectedRect: Rect?,
    docks: EditorBarDocks?,
    current: EditorBarDock,
    slack: Float = 0f,
): EditorBarDock {
    val bottomOverlaps = barOverlaps(selectedRect, docks?.bottom, slack)
    val topOverlaps = barOverlaps(selectedRect, docks?.top, slack)
    return when {
        // When both strips are covered, the bar stays where it is instead of flipping;
        // barShouldDim reports this same case.
        bottomOverlaps && topOverlaps -> current
        bottomOverlaps -> EditorBarDock.Top
        else -> EditorBarDock.Bottom
    }
}

internal fun barShouldDim(selectedRect: Rect?, docks: EditorBarDocks?, slack: Float = 0f): Boolean =
    barOverlaps(selectedRect, docks?.bottom, slack) && barOverlaps(selectedRect, docks?.top, slack)

// Shadow extent as a 1-100 percentage of the axis.
internal fun shadowExtentPercent(extentCells: Int, axisCells: Int): Int = spanPercent(extentCells, axisCells)

// Box span as a 1-100 percentage of the axis.
internal fun boxSpanPercent(cells: Int, axisCells: Int): Int = spanPercent(cells, axisCells)

/**
 * Example: 3 of 8 cells is 37.5, rounded to 38. 1 of 300 is 0.33, which rounds to 0 and is lifted
 * to 1.
 */
private const val PERCENT = 100

// Rounds cells/axisCells to a percentage clamped to 1..100; 0 when either count is not positive.
private fun spanPercent(cells: Int, axisCells: Int): Int =
    if (axisCells <= 0 || cells <= 0) 0 else (cells.toFloat() / axisCells * PERCENT).roundToInt().coerceIn(1, PERCENT)

// Where the selected frame's tag should sit: horizontally at the frame's left, held inside the slide's
// left/right; vertically above the frame when that fits inside the slide, otherwise at the frame's top.
internal fun tagPlacement(frame: Rect, slide: Rect, tagSize: Size): Offset {
    val tagWidth = tagSize.width
    val tagHeight = tagSize.height
    // This keeps the range non-empty when the tag is wider than the slide, because coerceIn throws
    // on an empty range. The tag then pins to slide.left.
    val maxLeft = (slide.right - tagWidth).coerceAtLeast(slide.left)
    val clampedLeft = frame.left.coerceIn(slide.left, maxLeft)
    // First candidate that fits fully inside the slide; failing both, pin to the slide's top.
    val placeTop = listOf(frame.top - tagHeight, maxOf(frame.top, slide.top))
        .firstOrNull { it >= slide.top && it + tagHeight <= slide.bottom }
        ?: slide.top.coerceAtMost((slide.bottom - tagHeight).coerceAtLeast(slide.top))
    // Example: slide top 0, frame top 10, tag height 24. Above would be -14, outside the slide, so
    // the tag sits at 10.
    return Offset(clampedLeft, placeTop)
}
