package com.obnelia.launcher.ui.home.slidelayout.editor

/**
 * The grid boundary lines, as fractions of the drawing canvas. `columns[c]` is
 * the vertical line left of column `c` (c = 0..48); `rows[r]` the horizontal
 * line above row `r` (r = 0..24).
 */
class SlideCanvasGridLines(
    val columns: FloatArray,
    val rows: FloatArray,
)
