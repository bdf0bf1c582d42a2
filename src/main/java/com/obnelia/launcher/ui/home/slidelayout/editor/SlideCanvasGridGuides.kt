package com.obnelia.launcher.ui.home.slidelayout.editor

import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasMetrics
import com.obnelia.launcher.ui.home.slidelayout.SlideEnvelope

/**
 * The canvas's grid guides: 48 columns (49 edges) and 24 rows (25 edges),
 * each line a fraction of the drawing canvas.
 */
object SlideCanvasGridGuides {

    /**
     * The vertical line at index 24 of columnLines is the canvas midline.
     */
    const val CENTER_COLUMN: Int = 24

    /**
     * The horizontal line at index 12 of rowLines is the canvas midline.
     */
    const val CENTER_ROW: Int = 12

    /** The whole-canvas box (w = 48, h = 24). */
    private val WHOLE_CANVAS = SlideEnvelope(48, 24)

    /** The whole canvas as a fraction rect. */
    internal fun canvasRect(metrics: SlideCanvasMetrics): FractionRect {
        // The grid spans the whole canvas from origin 0,0, mapped through the same metrics as
        // elements.
        val fractions = metrics.fractionsOf(0, 0, WHOLE_CANVAS)
        return FractionRect(fractions.left, fractions.top, fractions.width, fractions.height)
    }

    /** The 49 vertical boundaries, as fractions. */
    internal fun columnLines(metrics: SlideCanvasMetrics): FloatArray {
        val rect = canvasRect(metrics)
        return FloatArray(49) { c ->
            rect.left + rect.width * c / 48
        }
    }

    /** The 25 horizontal boundaries, as fractions. */
    internal fun rowLines(metrics: SlideCanvasMetrics): FloatArray {
        val rect = canvasRect(metrics)
        // r runs 0..24 inclusive, so the last line sits on the bottom edge.
        return FloatArray(25) { r ->
            rect.top + rect.height * r / 24
        }
    }

    /** Column + row boundaries at once. */
    fun lines(metrics: SlideCanvasMetrics): SlideCanvasGridLines =
        SlideCanvasGridLines(columns = columnLines(metrics), rows = rowLines(metrics))
}
