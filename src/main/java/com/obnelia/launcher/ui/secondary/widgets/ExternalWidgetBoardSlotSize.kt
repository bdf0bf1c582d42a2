/*
 * Each slot size gives its board span in columns and rows, from two-by-two down to one cell.
 */
package com.obnelia.launcher.ui.secondary.widgets

enum class ExternalWidgetBoardSlotSize(
    val columns: Int,
    val rows: Int
) {
    FullBoard(columns = 2, rows = 2),
    WideHalf(columns = 2, rows = 1),
    GridCell(columns = 1, rows = 1)
}
