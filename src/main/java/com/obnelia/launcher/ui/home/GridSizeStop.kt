/*
 * Turns available width into card sizes a grid can snap to, one stop per reachable column count,
 * and maps a current card size back to its stop.
 */
package com.obnelia.launcher.ui.home

import kotlin.math.abs

data class GridSizeStop(
    val columns: Int,
    val cardSizeDp: Float,
)

fun gridColumnsForCardSize(
    availableWidthDp: Float,
    cardSizeDp: Float,
    itemSpacingDp: Float,
): Int {
    /**
     * Adding one spacing covers n cards needing only n-1 gaps: width 1000, card 200 and spacing 16
     * give 1016/216 = 4.7, so 4 columns, never fewer than 1.
     */
    return ((availableWidthDp + itemSpacingDp) / (cardSizeDp + itemSpacingDp))
        .toInt()
        .coerceAtLeast(1)
}

fun gridSizeStops(
    availableWidthDp: Float,
    itemSpacingDp: Float,
    minCardSizeDp: Float,
    maxCardSizeDp: Float,
    stepDp: Float,
): List<GridSizeStop> {
    // A non-positive step would never end the loop and an inverted range yields no sizes, so both
    // return a single max-size stop.
    if (stepDp <= 0f || maxCardSizeDp < minCardSizeDp) {
        return listOf(GridSizeStop(columns = 1, cardSizeDp = maxCardSizeDp))
    }

    // Keeps the largest card size that still yields each column count.
    val stopByColumns = linkedMapOf<Int, Float>()
    var cardSizeDp = minCardSizeDp
    while (cardSizeDp <= maxCardSizeDp) {
        val columns = gridColumnsForCardSize(
            availableWidthDp = availableWidthDp,
            cardSizeDp = cardSizeDp,
            itemSpacingDp = itemSpacingDp,
        )
        stopByColumns[columns] = cardSizeDp
        cardSizeDp += stepDp
    }

    return stopByColumns.map { (columns, cardSizeDp) ->
        GridSizeStop(columns = columns, cardSizeDp = cardSizeDp)
    }.sortedBy { it.columns }
}

fun gridSizeStopIndex(
    stops: List<GridSizeStop>,
    cardSizeDp: Float,
    availableWidthDp: Float,
    itemSpacingDp: Float = 16f,
): Int {
    if (stops.isEmpty()) return 0
    val currentColumns = gridColumnsForCardSize(
        availableWidthDp = availableWidthDp,
        cardSizeDp = cardSizeDp,
        itemSpacingDp = itemSpacingDp,
    )
    // Exact column match first, otherwise the stop with the nearest column count, taking the
    // earliest index on ties.
    return stops.indexOfFirst { it.columns == currentColumns }
        .takeIf { it >= 0 }
        ?: stops.indices.minByOrNull { abs(stops[it].columns - currentColumns) }
        ?: 0
}
