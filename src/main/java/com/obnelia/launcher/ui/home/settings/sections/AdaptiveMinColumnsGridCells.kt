/*
 * Supplies a Compose lazy-grid column layout. calculateCrossAxisCellSizes converts the three Dp
 * settings to pixels under the current Density and asks discoverGridColumnCount for a column
 * count. It then passes that count to discoverGridCellSizes, which splits the available width into
 * cell sizes. equals and hashCode compare the same three settings, so instances with equal
 * settings are interchangeable.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

/**
 * Grid cells whose column count is derived from a preferred cell size, a minimum column
 * count and a floor cell size.
 */
internal class AdaptiveMinColumnsGridCells(
    private val preferredCellSize: Dp,
    private val minColumns: Int,
    private val floorCellSize: Dp,
) : GridCells {
    /**
     * Dp values are rounded to whole pixels first, so the column count and the cell widths are
     * both worked out in integer pixels.
     */
    override fun Density.calculateCrossAxisCellSizes(availableSize: Int, spacing: Int): List<Int> {
        return discoverGridCellSizes(
            availableSize,
            spacing,
            discoverGridColumnCount(
                availableSize,
                spacing,
                preferredCellSize.roundToPx(),
                minColumns,
                floorCellSize.roundToPx(),
            ),
        )
    }

    override fun equals(other: Any?): Boolean {
        return other is AdaptiveMinColumnsGridCells &&
            preferredCellSize == other.preferredCellSize &&
            minColumns == other.minColumns &&
            floorCellSize == other.floorCellSize
    }

    override fun hashCode(): Int {
        var result = preferredCellSize.hashCode()
        result = 31 * result + minColumns
        result = 31 * result + floorCellSize.hashCode()
        return result
    }
}
