package com.obnelia.launcher.ui.home.slidelayout

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * The coordinate system the free layout is authored and rendered in: which screen
 * geometry the cell grid maps onto, how large each element is on that canvas, and the
 * handful of units the two divide and multiply by.
 *
 * The grid is 48 columns by 24 rows.
 */
data class SlideCanvasMetrics private constructor(
    /** The geometry the grid maps onto: the real slide's size. */
    val slideSize: DpSize,
    /**
     * The element-size table this canvas is authored against, **before** the canvas
     * scale applies.
     */
    val classicSizes: SlideElementSizeTable,
    /**
     * The reserved border the canvas leaves on every side, resolved against the
     * slide's own dimensions.
     */
    val insets: SlideCanvasInsets,
) {
    /**
     * The factor element sizes are scaled by on this slide, from
     * [SlideCanvasScale.factor]. On the reference slide it is exactly 1.
     */
    val canvasScale: Float = SlideCanvasScale.factor(slideSize.width)

    /**
     * [classicSizes] after [SlideElementSizeTable.scaledBy], and the size table
     * the footprints are measured against.
     */
    val sizes: SlideElementSizeTable = classicSizes.scaledBy(canvasScale)

    /** The horizontal inset applied against [slideSize].width, resolved once. */
    val insetHorizontal: Dp = insets.horizontalOn(slideSize.width)

    /** The vertical inset applied against [slideSize].height, resolved once. */
    val insetVertical: Dp = insets.verticalOn(slideSize.height)

    /**
     * The rectangle the grid maps onto: the slide less its inset on every side,
     * never smaller than [MIN_CANVAS_SIDE] in either axis.
     */
    val canvasSize: DpSize
        get() =
            DpSize(
                width = (slideSize.width - insetHorizontal * 2f).coerceAtLeast(MIN_CANVAS_SIDE),
                height = (slideSize.height - insetVertical * 2f).coerceAtLeast(MIN_CANVAS_SIDE),
            )

    /** One cell: [canvasSize] split into 48 columns and 24 rows. */
    val cellSize: DpSize
        get() =
            DpSize(
                width = canvasSize.width / 48,
                height = canvasSize.height / 24,
            )

    /**
     * Lays [envelope] at ([column], [row]) as fractions of the **full slide**,
     * offset by the inset on each side.
     */
    fun fractionsOf(
        column: Int,
        row: Int,
        envelope: SlideEnvelope,
    ): SlideCanvasFractions =
        SlideCanvasFractions(
            left = insetFractionX + canvasFractionX * column / 48,
            top = insetFractionY + canvasFractionY * row / 24,
            width = canvasFractionX * envelope.columns / 48,
            height = canvasFractionY * envelope.rows / 24,
        )

    /** Whole columns for an x offset counted from the full slide's left edge. */
    fun columnAt(x: Float): Int = ((x - insetFractionX) / canvasFractionX * 48).roundToInt()

    /** Whole rows for a y offset counted from the full slide's top edge. */
    fun rowAt(y: Float): Int = ((y - insetFractionY) / canvasFractionY * 24).roundToInt()

    /** The horizontal inset, as a fraction of the slide width. */
    private val insetFractionX: Float
        get() = if (slideSize.width > 0.dp) insetHorizontal / slideSize.width else 0f

    /** The vertical inset, as a fraction of the slide height. */
    private val insetFractionY: Float
        get() = if (slideSize.height > 0.dp) insetVertical / slideSize.height else 0f

    /** The canvas's width, as a fraction of the slide's. */
    private val canvasFractionX: Float
        get() = (1f - insetFractionX * 2f).coerceAtLeast(MIN_CANVAS_FRACTION)

    /** The canvas's height, as a fraction of the slide's. */
    private val canvasFractionY: Float
        get() = (1f - insetFractionY * 2f).coerceAtLeast(MIN_CANVAS_FRACTION)

    /**
     * The footprint of a one-line [kind], rounded **up** in each axis so every point
     * the element's pixels reach is inside the cells claimed for it.
     */
    fun envelope(kind: SlideElementKind): SlideEnvelope = cellsFor(sizes.sizeOf(kind))

    /** The fixed footprint [size] rounds to, in cells. */
    private fun cellsFor(size: SlideElementSize): SlideEnvelope {
        // cellSize recomputes canvasSize on every read, so it is taken once here and used for both
        // axes.
        val cell = cellSize
        // Columns are capped at the grid's 48 and rows at its 24, so a one-line footprint always
        // fits the grid in each axis.
        return SlideEnvelope(
            columns = cells(size.width, cell.width, 48),
            rows = cells(size.height, cell.height, 24),
        )
    }

    /**
     * The footprint [element] actually renders at.
     *
     * A boxed element's is the box it was placed with, or its kind's default box,
     * clamped to the kind's limits. A one-line element's is the envelope of its kind.
     */
    fun envelope(element: SlideCanvasElement): SlideEnvelope =
        if (element.kind.isBoxed) boxOf(element) else envelope(element.kind)

    /**
     * The clamped box of a boxed [element].
     *
     * Rows stay within the kind's row limits; columns floor at the kind's minimum
     * for those rows and never exceed the grid's width.
     */
    private fun boxOf(element: SlideCanvasElement): SlideEnvelope {
        val kind = element.kind
        val default = defaultBox(kind)
        // Rows are resolved first because the column floor below depends on the clamped row count,
        // not the stored one. coerceIn throws if minBoxRows exceeds maxBoxRows, so a kind's limits
        // must be ordered.
        val rows =
            (element.boxRows ?: default.rows)
                .coerceIn(kind.minBoxRows, kind.maxBoxRows)
        // Stored columns below the floor widen to it, and columns past 48 narrow to 48. For
        // example, last played at 10 rows and 4 columns becomes 6, while at 8 rows it becomes 12.
        val columns =
            (element.boxColumns ?: default.columns)
                .coerceIn(minBoxColumns(kind, rows), 48)
        return SlideEnvelope(columns = columns, rows = rows)
    }

    /** The box a [kind] falls back to when the document carries none of its own. */
    fun defaultBox(
        kind: SlideElementKind,
        expanded: Boolean = false,
    ): SlideEnvelope =
        when {
            // Earlier branches win. Covers and last played take fixed boxes that the canvas scale
            // does not affect, before the boxed rule can measure them. 24 columns is half the
            // grid.
            kind === SlideElementKind.Covers -> SlideEnvelope(columns = 24, rows = 15)
            kind === SlideElementKind.LastPlayed -> SlideEnvelope(columns = 24, rows = 5)
            // Game kinds take their own defaults ahead of the generic boxed rule, whether or not
            // they are boxed.
            kind in SlideElementCatalog.Game.kinds -> WallGameCanvasDefaults.box(kind)
            // This box is measured from the scaled table, so it shrinks with the canvas scale and
            // then rounds up to whole cells.
            kind.isBoxed -> cellsFor(sizes.boxedSize(kind, expanded))
            else -> envelope(kind)
        }

    /** The narrowest width, in columns, a box of [kind] may take. */
    fun minBoxColumns(kind: SlideElementKind): Int =
        when (kind) {
            // These floors sit at or below the fixed default boxes: 12 against last played's 24
            // columns, and 18 against covers' 24.
            SlideElementKind.LastPlayed -> 12
            SlideElementKind.Covers -> 18
            SlideElementKind.Achievements, SlideElementKind.Details -> 12
            else -> 2
        }

    /**
     * The width floor of a [kind] outlined at [rows] tall. Only last played reads its
     * height: at nine rows or more it may narrow to six columns.
     */
    fun minBoxColumns(
        kind: SlideElementKind,
        rows: Int,
    ): Int =
        when {
            // At 9 rows or more, last played may narrow to 6 columns. At 8 rows the general floor
            // of 12 still holds.
            kind === SlideElementKind.LastPlayed && rows >= 9 -> 6
            else -> minBoxColumns(kind)
        }

    /** The rightmost column [element] reaches, exclusive. */
    fun columnEnd(element: SlideCanvasElement): Int = saturatingSum(element.column, envelope(element).columns)

    /** The lowest row [element] reaches, exclusive. */
    fun rowEnd(element: SlideCanvasElement): Int = saturatingSum(element.row, envelope(element).rows)

    /** Whether [element] lies wholly on the grid. */
    fun isOnCanvas(element: SlideCanvasElement): Boolean =
        element.column >= 0 &&
            element.row >= 0 &&
            columnEnd(element) <= 48 &&
            rowEnd(element) <= 24

    /** Whether two elements' footprints share at least one cell. */
    fun intersects(
        element: SlideCanvasElement,
        other: SlideCanvasElement,
    ): Boolean =
        element.column < columnEnd(other) &&
            other.column < columnEnd(element) &&
            element.row < rowEnd(other) &&
            other.row < rowEnd(element)

    /**
     * Pulls every placement inside the slide, leaving in-bounds ones untouched.
     * The same document is returned when nothing moved.
     */
    fun ontoCanvas(document: SlideCanvasDocument): SlideCanvasDocument {
        // Each element is clamped on its own, so an overlap produced by clamping is left in place.
        val corrected = document.elements.map { ontoCanvas(it) }
        // List equality compares element by element. When nothing moved, the same instance is
        // returned, so callers can detect a change by identity.
        return if (corrected == document.elements) document else document.copy(elements = corrected)
    }

    /**
     * Pulls one placement inside the slide, clamping rather than reflowing.
     */
    fun ontoCanvas(element: SlideCanvasElement): SlideCanvasElement {
        // The footprint used is the clamped one that renders, so a stored box beyond its kind's
        // limits is bounded by its rendered size.
        val footprint = envelope(element)
        // coerceIn needs the footprint to be at most 48 columns wide, which both the cell cap and
        // the box clamp keep. For example, a 10-column footprint at column 45 moves to 38 and ends
        // at 48, and a negative column moves to 0.
        val safeColumn = element.column.coerceIn(0, 48 - footprint.columns)
        // coerceIn needs the footprint to be at most 24 rows tall. One-line kinds are capped at 24
        // and boxed ones at their kind's maxBoxRows.
        val safeRow = element.row.coerceIn(0, 24 - footprint.rows)
        // An in-bounds element comes back as the same instance, which lets the document-level
        // comparison return the original document.
        return if (safeColumn == element.column && safeRow == element.row) {
            element
        } else {
            element.copy(column = safeColumn, row = safeRow)
        }
    }

    /**
     * Whether an [envelope] footprint placed at ([column], [row]) would share a cell
     * with [element].
     */
    fun overlaps(
        element: SlideCanvasElement,
        column: Int,
        row: Int,
        envelope: SlideEnvelope,
    ): Boolean =
        element.column < envelope.columns + column &&
            column < columnEnd(element) &&
            element.row < envelope.rows + row &&
            row < rowEnd(element)

    /** Whole cells the axis of length [length] needs at a cell of [cell], at least one and at most [limit]. */
    private fun cells(
        length: Dp,
        cell: Dp,
        limit: Int,
    ): Int {
        // A non-positive cell claims a single cell instead of being divided by.
        if (cell <= 0.dp) return 1
        // Rounds up and floors at one. For example, a 50 dp length over 16 dp cells claims
        // ceil(3.125) = 4, a zero length still claims 1, and anything past limit stops at limit.
        return ceil(length / cell).toInt().coerceIn(1, limit)
    }

    /** Adds two coordinates, saturating instead of overflowing. */
    private fun saturatingSum(
        first: Int,
        second: Int,
    ): Int = (first.toLong() + second).coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong()).toInt()

    companion object {
        /** A floor so a degenerate canvas can never divide by zero further down. */
        private val MIN_CANVAS_SIDE: Dp = 1.dp

        /** A fraction floor for the same reason: the canvas can stop short of the slide but not vanish. */
        private const val MIN_CANVAS_FRACTION = 0.01f

        /** The metrics of the reference slide with the reference sizes and insets. */
        val reference =
            SlideCanvasMetrics(
                slideSize = SlideCanvasScale.referenceSlide,
                classicSizes = SlideElementSizeTable.reference(),
                insets = SlideCanvasInsets.Reference,
            )

        /**
         * Measures the canvas for the real slide on this device, against [sizes] and
         * reserving [insets] around the border.
         */
        fun of(
            slideSize: DpSize,
            sizes: SlideElementSizeTable = SlideElementSizeTable.reference(),
            insets: SlideCanvasInsets = SlideCanvasInsets.Reference,
        ): SlideCanvasMetrics =
            SlideCanvasMetrics(
                // A slide without a positive size falls back to the reference slide,
                // so the divisors never reach zero.
                slideSize = if (slideSize.width <= 0.dp || slideSize.height <= 0.dp) reference.slideSize else slideSize,
                classicSizes = sizes,
                insets = insets,
            )
    }
}
