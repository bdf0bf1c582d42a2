package com.obnelia.launcher.ui.home.slidelayout.editor

import androidx.compose.ui.geometry.Offset

/**
 * Touch state machine for the canvas editor, built on [SlideCanvasEditorOps].
 * [down] picks the gesture a press begins: a press on the selected box's resize handle starts a **resize**; a press
 * on a box body selects it and starts a **move** grabbed at that exact offset (so the box doesn't jump under the
 * finger); anywhere else starts nothing. [dragTo] feeds the pointer to the active gesture:
 *
 * - **applied** — the edit went through and [onMoved] fired;
 * - **refused** — the edited state reports a bump: [onRefused] fires once per requested cell with how far the drag
 *   pushed past where the box was.
 *
 * Either way the resulting state is handed to [onState].
 */
class SlideCanvasTouchController(
	/** Returns the current editor state. */
	private val state: () -> SlideCanvasEditorState,
	private val onState: (SlideCanvasEditorState) -> Unit,
	private val onMoved: () -> Unit,
	/** A refused edit: how far the drag pushed past where the box was, in whole cells. */
	private val onRefused: (Offset) -> Unit,
) {
	/** The cell the last refused drag requested — staying on it doesn't refire [onRefused]; reaching a new cell
	 *  that is still refused does. */
	private var lastRefusedCell: Pair<Int, Int>? = null
	/** Where the press landed relative to the grabbed box's top-left, in canvas fractions — the grip each move drags by. */
	private var grab: Offset = Offset.Zero
	private var gesture = Gesture.None

	/**
	 * The press that starts a gesture; a press on a box also selects it.
	 *
	 * @return whether a gesture began where the press landed.
	 */
	fun down(point: Offset): Boolean {
		// Each press forgets the last refused cell, so a new gesture reports a refusal again even
		// on the same cell.
		lastRefusedCell = null
		if (SlideCanvasEditorOps.isOnResizeHandle(state(), point.x, point.y)) {
			gesture = Gesture.Resizing
			// Resizing tracks the raw pointer, so no grip offset applies.
			grab = Offset.Zero
			return true
		}

		val hit = SlideCanvasEditorOps.entryIndexAt(state(), point.x, point.y)
		if (hit == null) {
			gesture = Gesture.None
			return false
		}
		select(hit)
		val current = state()
		val box = current.selected
		// Grip is the press minus the box's top-left: a press at x 0.35 on a box whose left is
		// 0.25 grips at 0.10.
		grab = box?.let { current.metrics.fractionsOf(it.column, it.row, current.metrics.envelope(it)).let { f -> Offset(point.x - f.left, point.y - f.top) } } ?: Offset.Zero
		// Selection can fail and leave nothing selected; then no gesture starts.
		gesture = if (box == null) Gesture.None else Gesture.Moving
		return gesture != Gesture.None
	}

	/** The pointer moved during a gesture: move the selected box along with it or resize it to track the
	 *  finger — or report a refusal if the edit bumps. */
	fun dragTo(point: Offset) {
		when (gesture) {
			Gesture.None -> Unit
			Gesture.Moving -> moveTo(point)
			Gesture.Resizing -> resizeTo(point)
		}
	}

	/** Carry the grabbed box to the cell under the grip, or report through [onRefused] when the edit bumps. */
	private fun moveTo(point: Offset) {
		val current = state()
		val box = current.selected ?: return
		// Removing the grip gives the cell the box's top-left would land on, not the cell under
		// the finger.
		val cell = SlideCanvasEditorOps.cellAt(current, point.x - grab.x, point.y - grab.y) ?: return
		// Moves within the current cell send nothing.
		if (cell == box.column to box.row) return
		val carried = SlideCanvasEditorOps.moveTo(touched(current), cell.first, cell.second) ?: return
		if (carried.bump) {
			if (lastRefusedCell != cell) {
				lastRefusedCell = cell
				// Cells pushed past the box's position: from column 2 to column 4 gives x = 2.
				onRefused(Offset((cell.first - box.column).toFloat(), (cell.second - box.row).toFloat()))
			}
		} else {
			// Once an edit goes through, returning to a refused cell reports it again.
			lastRefusedCell = null
			onMoved()
		}
		// A refused state is still passed on, so the host always sees the outcome.
		onState(carried)
	}

	/** Size the box to the span the pointer covers, or report through [onRefused] when the edit bumps. */
	private fun resizeTo(point: Offset) {
		val current = state()
		val box = current.selected ?: return
		val now = current.metrics.envelope(box)
		val cell = SlideCanvasEditorOps.boxAt(current, point.x, point.y) ?: return
		// Here the cell is a size in columns and rows, compared with the box's current span.
		if (cell.first == now.columns && cell.second == now.rows) return
		val grown = SlideCanvasEditorOps.resizeTo(touched(current), cell.first, cell.second) ?: return
		if (grown.bump) {
			if (lastRefusedCell != cell) {
				lastRefusedCell = cell
				onRefused(Offset((cell.first - now.columns).toFloat(), (cell.second - now.rows).toFloat()))
			}
		} else {
			lastRefusedCell = null
			onMoved()
		}
		onState(grown)
	}

	/** Select the strip entry at [index]. */
	fun tapStrip(index: Int) = select(index)

	/** Set the touched selection and notify the host it changed. */
	private fun select(index: Int) { SlideCanvasEditorOps.selectEntry(touched(state()), index)?.let { selected -> onMoved(); onState(selected) } }

	/** A copy of [state] with its per-touch fields reset. */
	private fun touched(state: SlideCanvasEditorState) = state.copy(
		state.component1(), state.component2(), state.component3(), state.component4(), state.component5(),
		state.component6(), null, false, state.component9(), false, false
	)

	private enum class Gesture {
		None,
		Moving,
		Resizing
	}
}
