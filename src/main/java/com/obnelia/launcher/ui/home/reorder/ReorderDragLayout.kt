package com.obnelia.launcher.ui.home.reorder

import androidx.compose.ui.geometry.Offset

/**
 * Abstraction for drag-reorder layout queries — lets [ReorderDragController] operate
 * on a consistent coordinate surface regardless of the concrete layout.
 *
 * All coordinates are normalized so the controller doesn't need to know about scroll state
 * or container dimensions directly:
 * - [visibleCells] — positioned items, direct geometry (no offset inversion)
 * - [pointerInItemSpace] — pointer in the same normalized space as visibleCells()
 * - [viewportTop] / [viewportBottom] — normalized axis bounds for auto-scroll
 * - [mainAxisComponent] — extracts the component along the scroll axis for edge checks
 * - [pinScrollAnchor] — called after key moves to keep the anchor stable (no-op if not needed)
 *
 * Keep coordinate math in the implementation; keep gesture lifecycle and reorder
 * orchestration in [ReorderDragController].
 */
interface ReorderDragLayout {

    /**
     * Current visible cells with their keyed identity. Only cells currently in the
     * layout snapshot are returned; off-screen items have no entry.
     */
    fun visibleCells(): List<ReorderDragCell>

    /**
     * Converts a viewport-space touch point into the same normalized coordinate space
     * that [visibleCells] geometry uses. Implementations handle scroll offset and
     * container-size differences.
     */
    fun pointerInItemSpace(position: Offset): Offset

    /**
     * Top-most viewport coordinate of the drag-detectable area.
     * Used by auto-scroll velocity computation.
     */
    val viewportTop: Float

    /**
     * Bottom-most viewport coordinate of the drag-detectable area.
     * Used by auto-scroll velocity computation.
     */
    val viewportBottom: Float

    /**
     * Extracts the component of an offset along the scroll axis.
     * Defaults to the vertical component (`offset.y`).
     */
    fun mainAxisComponent(offset: Offset): Float = offset.y

    /**
     * Pins the scroll anchor so the reorder operation doesn't cause a visible jump.
     * The controller calls this after each move and after auto-scrolling.
     */
    fun pinScrollAnchor()
}
