package com.obnelia.launcher.ui.home.background

import kotlin.random.Random

/**
 * Stratified grid-jittered XY spawner.
 *
 * Splits the area into a grid of cols * rowsCount cells, hands out the cells in order
 * and adds a random jitter to each position within its cell. X is in [0..1]; Y is mapped
 * into the requested range.
 */
internal class GridSpawner(
    columns: Int,
    rows: Int,
    /**
     * Size of the random offset around the cell center, as a fraction of the
     * cell width/height. Set to 0 for a purely regular (no jitter) grid.
     */
    private val jitterFraction: Float = 0.35f,
) {
    /**
     * Columns and rows are clamped to at least 1, so totalCells is never zero and the modulo below
     * cannot divide by zero.
     */
    private val cols = columns.coerceAtLeast(1)
    private val rowsCount = rows.coerceAtLeast(1)
    private val totalCells = cols * rowsCount
    private var index = 0

    /** Returns the jittered position of the next grid cell. Wraps around after totalCells calls. */
    fun nextPosition(range: ClosedFloatingPointRange<Float> = 0f..1f): GridPosition {
        // Cells are handed out row by row. With 3 columns and 2 rows, the fourth call (cellIndex
        // 3) gives column 0, row 1, and the seventh call wraps back to cell 0.
        val cellIndex = index % totalCells
        index++

        val col = cellIndex % cols
        val rowInRange = cellIndex / cols
        // Row 0 maps to range.start, the last row to range.endInclusive.
        val baseXNorm = (col + 0.5f) / cols
        val baseYNorm = (rowInRange + 0.5f) / rowsCount
        // Jitter spans plus or minus half of jitterFraction of a cell. With 0.35 and 4 columns, X
        // moves at most 0.04375 from the cell center.
        val jitterX = (Random.nextFloat() - 0.5f) * jitterFraction / cols
        val jitterY = (Random.nextFloat() - 0.5f) * jitterFraction / rowsCount
        val normalizedX = (baseXNorm + jitterX).coerceIn(0f, 1f)
        val normalizedY = (baseYNorm + jitterY).coerceIn(0f, 1f)
        val startY = range.start
        val endY = range.endInclusive
        val absoluteY = startY + (endY - startY) * normalizedY

        return GridPosition(normalizedX, absoluteY)
    }
}

/** A spawn position: x in 0..1 and y in the requested range. */
internal data class GridPosition(val x: Float, val y: Float)
