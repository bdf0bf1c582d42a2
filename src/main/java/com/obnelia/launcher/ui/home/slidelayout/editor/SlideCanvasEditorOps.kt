package com.obnelia.launcher.ui.home.slidelayout.editor

import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasCompiler
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasDocument
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasElement
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasIssue
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasIssueCode
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasMetrics
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasValidator
import com.obnelia.launcher.ui.home.slidelayout.SlideElementKind
import com.obnelia.launcher.ui.home.slidelayout.SlideEnvelope
import com.obnelia.launcher.ui.home.slidelayout.SlideEnvelopes
import com.obnelia.launcher.ui.home.slidelayout.SlideScrimEdge
import com.obnelia.launcher.ui.home.slidelayout.SlideShadow
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Pure operations on [SlideCanvasEditorState] for the slide canvas editor: selection,
 * placement, resizing, styling, the shadow scrim and hit testing on the 48×24 cell grid.
 * Operations that change nothing return null; blocked edits return the state flagged as rejected.
 */
object SlideCanvasEditorOps {
    /** Move the cursor by [delta] through the strip, wrapping around at both ends. */
    fun select(state: SlideCanvasEditorState, delta: Int): SlideCanvasEditorState {
        val size = state.strip.size
        // The strip must not be empty, since a zero size makes `%` throw. The second `% size`
        // keeps negative steps in range: size 5, cursor 0, delta -1 gives (-1 + 5) % 5 = 4.
        val next = ((state.cursorIndex + delta) % size + size) % size
        return state.copy(cursor = next)
    }

    /** Selection by strip position; null when out of range or already selected. */
    fun selectEntry(
        state: SlideCanvasEditorState,
        index: Int,
    ): SlideCanvasEditorState? {
        if (index !in state.strip.indices) return null
        val next = state.copy(cursor = index)
        // null when the index is already selected.
        return next.takeIf { next.cursorIndex != state.cursorIndex }
    }

    /** Move of the selection by whole cells; blocked moves reject themselves. */
    fun move(
        state: SlideCanvasEditorState,
        dx: Int,
        dy: Int,
    ): SlideCanvasEditorState? {
        val element = state.selected ?: return null
        val next =
            replacing(
                state,
                element,
                element.copy(column = element.column + dx, row = element.row + dy),
            )
        // `replacing` gives null for an off-canvas or overlapping position.
        return next ?: state.copy(bump = true)
    }

    /**
     * Place the tile's anchor cell at the given position; a same-position move is an inert null.
     * A move that would leave the canvas or overlap another tile rejects itself.
     */
    fun moveTo(
        state: SlideCanvasEditorState,
        column: Int,
        row: Int,
    ): SlideCanvasEditorState? {
        val element = state.selected ?: return null
        // Returning before `replacing` keeps a tap on the current cell from counting as a rejected
        // move.
        if (element.column == column && element.row == row) return null
        val next = replacing(state, element, element.copy(column = column, row = row))
        return next ?: state.copy(bump = true)
    }

    /**
     * Add a fresh instance of the selected entry's kind. The shadow entry places a default
     * shadow; other kinds go to the free position nearest the canvas centre, boxed kinds trying
     * increasingly smaller footprints. Without space the state is flagged as rejected.
     */
    fun add(state: SlideCanvasEditorState): SlideCanvasEditorState? {
        // An entry whose element is already placed cannot be added again.
        if (state.isPlaced) return null
        if (state.isShadow) {
            return state.copy(document = state.document.copy(shadow = SlideShadow()))
        }
        return when (val plan = addFitting(state)) {
            is SlideCanvasAddResult.Placed ->
                state.copy(
                    document =
                        state.document.copy(elements = state.document.elements + plan.element),
                )
            SlideCanvasAddResult.NoSpace -> state.copy(bump = true, noSpace = true)
        }
    }

    /**
     * Plans an add without committing it. Fixed kinds keep their envelope; boxed kinds try their
     * default box first, then narrower ones (`LastPlayed` also shorter ones). The first footprint
     * with a free position wins.
     */
    fun addFitting(state: SlideCanvasEditorState): SlideCanvasAddResult {
        val kind = state.kind ?: return SlideCanvasAddResult.NoSpace
        val metrics = state.metrics
        val placed = state.renderable
        val candidate =
            candidatesFor(kind, metrics).firstNotNullOfOrNull { candidate ->
                nearestFreePosition(candidate.envelope, placed, metrics)?.let { position ->
                    SlideCanvasElement(
                        kind = kind,
                        column = position.first,
                        row = position.second,
                        boxColumns = candidate.box?.columns,
                        boxRows = candidate.box?.rows,
                    )
                }
            }
        return candidate?.let(SlideCanvasAddResult::Placed) ?: SlideCanvasAddResult.NoSpace
    }

    private fun candidatesFor(
        kind: SlideElementKind,
        metrics: SlideCanvasMetrics,
    ): List<AddCandidate> {
        // Fixed kinds store no box (`columns`/`rows` null), so only their envelope is tested for
        // space.
        if (!kind.isBoxed) return listOf(AddCandidate(box = null, envelope = metrics.envelope(kind)))
        // For boxed kinds the stored box and the tested footprint are the same envelope.
        return shrinkingBoxes(kind, metrics).map { box -> AddCandidate(box, box) }
    }

    private data class AddCandidate(
        val box: SlideEnvelope?,
        val envelope: SlideEnvelope,
    )

    private fun shrinkingBoxes(
        kind: SlideElementKind,
        metrics: SlideCanvasMetrics,
    ): List<SlideEnvelope> {
        val default = metrics.defaultBox(kind)
        val minimalColumns = metrics.minBoxColumns(kind)
        val boxes = mutableListOf(default)
        /**
         * This is empty when the default is already at or below the minimum width, leaving only
         * the default box.
         */
        for (columns in (default.columns - 1) downTo minimalColumns) {
            val rows =
                if (kind == SlideElementKind.LastPlayed) {
                    default.rows
                } else {
                    proportionalRows(default, columns, kind)
                }
            boxes.add(SlideEnvelope(columns = columns, rows = rows))
        }
        if (kind == SlideElementKind.LastPlayed) {
            // These extra candidates are all at minimal width, each one row shorter.
            for (rows in (default.rows - 1) downTo kind.minBoxRows) {
                boxes.add(SlideEnvelope(columns = minimalColumns, rows = rows))
            }
        }
        /**
         * `distinct` keeps each box's first occurrence, so the preference order survives.
         */
        return boxes.distinct()
    }

    private fun proportionalRows(
        default: SlideEnvelope,
        columns: Int,
        kind: SlideElementKind,
    ): Int {
        // This guards the division below against a zero-width default.
        if (default.columns <= 0) return default.rows
        // Rows scale with width: a 12×6 default at 8 columns gives 6 × 8 / 12 = 4. At 9 columns,
        // 4.5 rounds up to 5, then is clamped to the kind's row limits.
        return (default.rows.toFloat() * columns / default.columns)
            .roundToInt()
            .coerceIn(kind.minBoxRows, kind.maxBoxRows)
    }

    /** Remove the selected element, or the shadow on the shadow entry. */
    fun remove(state: SlideCanvasEditorState): SlideCanvasEditorState? {
        if (state.isShadow) {
            if (state.document.shadow == null) return null
            return state.copy(document = state.document.copy(shadow = null))
        }
        val element = state.selected ?: return null
        return state.copy(
            document =
                state.document.copy(
                    elements = state.document.elements.filterNot { it === element },
                ),
        )
    }

    /** Sets whether a resize is held; null when that does not change. */
    fun holdResize(
        state: SlideCanvasEditorState,
        held: Boolean,
    ): SlideCanvasEditorState? {
        val next = state.copy(resizing = held)
        return next.takeIf { it.resizing != state.resizing }
    }

    /**
     * Resize of the selection by [dx]/[dy] cells. The new box must stay inside the kind's
     * min/max box limits and fit on the canvas near its position, else the state is flagged
     * as rejected; the size is never clamped.
     */
    fun resize(
        state: SlideCanvasEditorState,
        dx: Int,
        dy: Int,
    ): SlideCanvasEditorState? {
        if (!state.canResizeBox) return null
        val element = state.selected ?: return null
        val envelope = state.metrics.envelope(element)
        val nextColumns = envelope.columns + dx
        val nextRows = envelope.rows + dy
        // Unlike `resizeTo`, an out-of-limit size is rejected rather than clamped.
        if (!fitsBoxLimits(state, element.kind, nextColumns, nextRows)) {
            return state.copy(bump = true)
        }
        // `boxed` may pull the anchor back onto the canvas if the grown box would overrun an edge.
        return boxed(state, element, nextColumns, nextRows) ?: state.copy(bump = true)
    }

    private fun fitsBoxLimits(
        state: SlideCanvasEditorState,
        kind: SlideElementKind,
        columns: Int,
        rows: Int,
    ): Boolean {
        // The minimum width depends on the row count.
        val minColumns = state.metrics.minBoxColumns(kind, rows)
        // 48 is the canvas width in cells, so no box is wider than the canvas.
        return columns in minColumns..48 &&
            rows in kind.minBoxRows..kind.maxBoxRows
    }

    /**
     * Resize the selected box to [columns]×[rows] with its top-left anchor held, clamped to the
     * kind's min/max box limits and the canvas edges. An unchanged size is an inert null.
     */
    fun resizeTo(
        state: SlideCanvasEditorState,
        columns: Int,
        rows: Int,
    ): SlideCanvasEditorState? {
        if (!state.canResizeBox) return null
        val element = state.selected ?: return null
        val current = state.metrics.envelope(element)
        // The upper bound is the rows left below the anchor. `coerceAtLeast` keeps the range from
        // inverting, because `coerceIn` throws when min > max. With the anchor at row 22 and
        // minBoxRows 3, the bound becomes 3, so the box overruns the canvas and `replacing`
        // rejects it.
        val boundedRows =
            rows.coerceIn(
                element.kind.minBoxRows,
                min(element.kind.maxBoxRows, 24 - element.row)
                    .coerceAtLeast(element.kind.minBoxRows),
            )
        // Columns are bounded after rows because the column minimum depends on the row count.
        val minColumns = state.metrics.minBoxColumns(element.kind, boundedRows)
        val boundedColumns =
            columns.coerceIn(
                minColumns,
                (48 - element.column).coerceAtLeast(minColumns),
            )
        // Compared with the current envelope so a clamped-to-same size stays inert instead of
        // committing a no-op copy.
        if (boundedColumns == current.columns && boundedRows == current.rows) return null
        return replacing(
            state,
            element,
            element.copy(boxColumns = boundedColumns, boxRows = boundedRows),
        ) ?: state.copy(bump = true)
    }

    /** Style action: cycle the element's style, or the shadow's edge on the shadow entry. */
    fun cycleAppearance(state: SlideCanvasEditorState): SlideCanvasEditorState? {
        // A style-capable selection takes the style cycle. Otherwise only the shadow entry has an
        // appearance to flip.
        if (state.canCycleStyle) return cycleStyle(state)
        val shadow = state.selectedShadow ?: return null
        return cycleShadowEdge(state, shadow)
    }

    /** Style action: the kind's style catalogue cycles by one. */
    fun cycleStyle(state: SlideCanvasEditorState): SlideCanvasEditorState? {
        if (!state.canCycleStyle) return null
        val element = state.selected ?: return null
        val styles = element.kind.styles
        // An unknown style gives -1, which is treated as index 0, so the cycle lands on styles[1 %
        // size]. An empty catalogue would make `%` throw.
        val current = styles.indexOf(SlideEnvelopes.style(element.kind, element.style))
        val next = styles[(current.coerceAtLeast(0) + 1) % styles.size]
        return state.copy(
            document =
                state.document.copy(
                    elements = state.document.elements.map { if (it === element) it.copy(style = next) else it },
                ),
        )
    }

    /** Style action: cycle an element's align, or the shadow's strength on the shadow entry. */
    fun cycleAlign(state: SlideCanvasEditorState): SlideCanvasEditorState? {
        if (!state.canAlign) return null
        val shadow = state.selectedShadow
        if (shadow != null) {
            return withShadow(state, shadow.copy(strength = shadow.strength.next))
        }
        val element = state.selected ?: return null
        return state.copy(
            document =
                state.document.copy(
                    elements =
                        state.document.elements.map {
                            if (it === element) it.copy(align = it.align.next) else it
                        },
                ),
        )
    }

    /**
     * Grow or shrink the shadow's band by one cell along its edge's axis, the direction
     * following the edge. Outside 1..axisCells it rejects itself.
     */
    fun stretchShadow(
        state: SlideCanvasEditorState,
        dx: Int,
        dy: Int,
    ): SlideCanvasEditorState? {
        val shadow = state.selectedShadow ?: return null
        val delta =
            when (shadow.edge) {
                SlideScrimEdge.Start -> dx
                SlideScrimEdge.End -> -dx
                SlideScrimEdge.Bottom -> -dy
                SlideScrimEdge.Top -> dy
            }
        if (delta == 0) return null
        // Starts from the clamped extent, so a stored extent beyond the axis does not push the
        // step out of range.
        val next = shadow.clampedExtent + delta
        // Extent 0 or beyond the axis is refused rather than clamped.
        if (next !in 1..shadow.axisCells) return state.copy(bump = true)
        return withShadow(state, shadow.copy(extent = next))
    }

    /** Flip the shadow to its next edge. */
    private fun cycleShadowEdge(
        state: SlideCanvasEditorState,
        shadow: SlideShadow,
    ): SlideCanvasEditorState {
        // The edge flip clamps the extent to the new axis.
        val flipped = shadow.copy(edge = shadow.edge.next)
        // Start/End and Top/Bottom span different cell counts (48 vs 24), so the extent is clamped
        // to the new axis after the flip.
        return withShadow(state, flipped.copy(extent = flipped.clampedExtent))
    }

    private fun withShadow(
        state: SlideCanvasEditorState,
        shadow: SlideShadow,
    ): SlideCanvasEditorState = state.copy(document = state.document.copy(shadow = shadow))

    fun armReset(state: SlideCanvasEditorState): SlideCanvasEditorState = state.copy(resetArmed = true)

    /** Restore the reset draft and disarm the reset. */
    fun reset(state: SlideCanvasEditorState): SlideCanvasEditorState =
        state.copy(document = state.resetTo, resetArmed = false)

    /**
     * Finish succeeds when the draft validates without errors; otherwise the state carries
     * the named block. An unedited reset draft that is only blocked by "nothing placed"
     * still finishes.
     */
    fun finish(state: SlideCanvasEditorState): SlideCanvasEditorState {
        val block = blockingReason(state.document, state.metrics)
            ?: return state.copy(done = true)
        if (block == EditorBlock.NothingPlaced) {
            // An unedited draft is the success path.
            if (state.document == state.resetTo) return state.copy(done = true)
            return state.copy(blocked = EditorBlock.NothingPlaced)
        }
        return state.copy(blocked = block)
    }

    private fun blockingReason(
        document: SlideCanvasDocument,
        metrics: SlideCanvasMetrics,
    ): EditorBlock? {
        val errorCodes =
            SlideCanvasValidator
                .validate(document, metrics)
                .filter { it.severity == SlideCanvasIssue.Severity.Error }
                .map(SlideCanvasIssue::code)
        if (errorCodes.isEmpty()) {
            return null
        }
        return when {
            // DuplicateElement wins over any other error. Every remaining error code reports as
            // NothingPlaced.
            SlideCanvasIssueCode.DuplicateElement in errorCodes -> EditorBlock.DuplicateElement
            // Every other error blocks as one line.
            else -> EditorBlock.NothingPlaced
        }
    }

    // ----- evidence geometry -----

    /** Every renderable element's envelope as canvas fractions. */
    fun envelopeRects(state: SlideCanvasEditorState): List<SlideEnvelopeRect> =
        state.renderable.map { element ->
            val envelope = state.metrics.envelope(element)
            val fractions =
                state.metrics.fractionsOf(element.column, element.row, envelope)
            SlideEnvelopeRect(
                kind = element.kind,
                rect =
                    FractionRect(
                        left = fractions.left,
                        top = fractions.top,
                        width = fractions.width,
                        height = fractions.height,
                    ),
            )
        }

    /** The shadow's faded band as full-axis fractions; null while unplaced. */
    fun shadowRect(state: SlideCanvasEditorState): FractionRect? {
        val shadow = state.document.shadow ?: return null
        // A placed shadow can still compile to no scrim, and then nothing is drawn.
        val scrim = SlideCanvasCompiler.scrim(shadow) ?: return null
        val fraction = scrim.drawFraction
        return when (scrim.edge) {
            SlideScrimEdge.Start ->
                FractionRect(left = 0f, top = 0f, width = fraction, height = 1f)
            SlideScrimEdge.End ->
                FractionRect(left = 1f - fraction, top = 0f, width = fraction, height = 1f)
            SlideScrimEdge.Top ->
                FractionRect(left = 0f, top = 0f, width = 1f, height = fraction)
            SlideScrimEdge.Bottom ->
                FractionRect(left = 0f, top = 1f - fraction, width = 1f, height = fraction)
        }
    }

    /** The strip index of the element under a fractional point (topmost wins); null when none. */
    fun entryIndexAt(
        state: SlideCanvasEditorState,
        x: Float,
        y: Float,
    ): Int? {
        // Later entries in `renderable` count as on top, so the last hit wins.
        val topmost =
            envelopeRects(state)
                .lastOrNull { it.rect.contains(x, y) }
                ?: return null
        // The hit maps back by kind to the first strip entry holding a placed element. With two
        // elements of one kind, both resolve to that entry.
        return state.strip.indexOfFirst { it.kind == topmost.kind && it.element != null }.takeIf { it >= 0 }
    }

    /** The anchor cell a tap position would give the selected element (clamped to bounds). */
    fun cellAt(
        state: SlideCanvasEditorState,
        x: Float,
        y: Float,
    ): Pair<Int, Int>? {
        val element = state.selected ?: return null
        val envelope = state.metrics.envelope(element)
        // `coerceAtLeast(0)` keeps the range valid when the envelope is wider than the canvas.
        val column =
            state.metrics.columnAt(x).coerceIn(0, (48 - envelope.columns).coerceAtLeast(0))
        val row =
            state.metrics.rowAt(y).coerceIn(0, (24 - envelope.rows).coerceAtLeast(0))
        return column to row
    }

    /** The selected box's bottom-right resize handle as a one-cell fraction rect; null when not a resizable selection. */
    fun resizeHandle(state: SlideCanvasEditorState): FractionRect? {
        val element = state.selected ?: return null
        if (!state.canResizeBox) return null
        val envelope = state.metrics.envelope(element)
        val fractions =
            state.metrics.fractionsOf(
                element.column + envelope.columns - 1,
                element.row + envelope.rows - 1,
                SlideEnvelope(columns = 1, rows = 1),
            )
        return FractionRect(fractions.left, fractions.top, fractions.width, fractions.height)
    }

    /** Whether a fractional point lands on the resize handle (inflated for touch by [HANDLE_TOUCH_SLACK] cells). */
    fun isOnResizeHandle(
        state: SlideCanvasEditorState,
        x: Float,
        y: Float,
    ): Boolean {
        val handle = resizeHandle(state) ?: return false
        // With a slack of 1.0 the hit area is 3×3 cells, centred on the handle cell.
        return FractionRect(
            handle.left - handle.width * HANDLE_TOUCH_SLACK,
            handle.top - handle.height * HANDLE_TOUCH_SLACK,
            handle.width * (1 + 2 * HANDLE_TOUCH_SLACK),
            handle.height * (1 + 2 * HANDLE_TOUCH_SLACK),
        ).contains(x, y)
    }

    /**
     * The box `(columns, rows)` a fractional [x]/[y] pointer implies for the selected element —
     * the cells from its anchor (top-left) to the pointer. Only defined for a resize-capable
     * selection; the result is not clamped.
     */
    fun boxAt(
        state: SlideCanvasEditorState,
        x: Float,
        y: Float,
    ): Pair<Int, Int>? {
        val element = state.selected ?: return null
        if (!state.canResizeBox) return null
        // The result can be zero or negative, and callers must bound it.
        return (state.metrics.columnAt(x) - element.column) to (state.metrics.rowAt(y) - element.row)
    }

    /** The free anchor cell whose envelope centre lies nearest the canvas centre; first one wins ties. */
    private fun nearestFreePosition(
        envelope: SlideEnvelope,
        placed: List<SlideCanvasElement>,
        metrics: SlideCanvasMetrics,
    ): Pair<Int, Int>? {
        // Anchors are limited so the envelope stays fully inside. An envelope larger than the
        // canvas gives an empty range and so null. Cells are scanned row by row, and `minByOrNull`
        // keeps the first minimum, so ties go to the upper, then leftmost cell.
        return (0..24 - envelope.rows)
            .asSequence()
            .flatMap { row ->
                (0..48 - envelope.columns).asSequence().map { column ->
                    column to row
                }
            }.filterNot { (column, row) ->
                placed.any { existing ->
                    metrics.overlaps(existing, column, row, envelope)
                }
            }.minByOrNull { (column, row) ->
                val deltaColumn = column + envelope.columns / 2f - 24f
                val deltaRow = row + envelope.rows / 2f - 12f
                deltaColumn * deltaColumn + deltaRow * deltaRow
            }
    }

    private fun boxed(
        state: SlideCanvasEditorState,
        element: SlideCanvasElement,
        columns: Int,
        rows: Int,
    ): SlideCanvasEditorState? =
        fittedNear(
            state,
            element,
            element.copy(boxColumns = columns, boxRows = rows),
        )

    /**
     * Commits [replacement], or the first variant of it with its column and/or row pulled
     * back onto the canvas that fits. Never moves another element.
     */
    private fun fittedNear(
        state: SlideCanvasEditorState,
        element: SlideCanvasElement,
        replacement: SlideCanvasElement,
    ): SlideCanvasEditorState? {
        val envelope = state.metrics.envelope(replacement)
        // This is the largest anchor that keeps the envelope inside, never below 0.
        val column = min(replacement.column, 48 - envelope.columns).coerceAtLeast(0)
        val row = min(replacement.row, 24 - envelope.rows).coerceAtLeast(0)
        // The order of preference is: as given, then column pulled back, then row pulled back,
        // then both. Only the first variant that `replacing` accepts is committed.
        return listOf(
            replacement,
            replacement.copy(column = column),
            replacement.copy(row = row),
            replacement.copy(column = column, row = row),
        ).firstNotNullOfOrNull { put -> replacing(state, element, put) }
    }

    private fun replacing(
        state: SlideCanvasEditorState,
        element: SlideCanvasElement,
        replacement: SlideCanvasElement,
    ): SlideCanvasEditorState? {
        if (!state.metrics.isOnCanvas(replacement)) return null
        // The element being replaced is skipped so it cannot collide with its own old footprint.
        if (state.renderable.any { other ->
                !other.isSameElementAs(element) && state.metrics.intersects(other, replacement)
            }
        ) {
            return null
        }
        return state.copy(
            document =
                state.document.copy(
                    elements =
                        state.document.elements.map {
                            // Identity match, so only this instance is swapped and an equal-valued
                            // duplicate keeps its old values.
                            if (it === element) replacement else it
                        },
                ),
        )
    }

    private const val HANDLE_TOUCH_SLACK = 1.0f
}
