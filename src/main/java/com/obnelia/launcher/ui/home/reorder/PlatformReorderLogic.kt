/*
 * Holds the pure list-ordering, key-routing and pointer-geometry rules for reordering platforms,
 * and keeps no state of its own. Id lists are reordered by moveId and mergeVisibleOrderIntoFull,
 * and applyWorkingOrder maps an id order onto item objects. Keys are routed in a grid mode and a
 * grabbed-row mode, and each mode has a matching ownership check. Drag targets come from cell
 * geometry.
 */
package com.obnelia.launcher.ui.home.reorder

import com.obnelia.launcher.ui.home.PlatformGridOrientation
import com.obnelia.launcher.ui.home.handlePlatformBrowserGridNavigation
import kotlin.math.abs

/**
 * Pure ordering and input rules for platform reorder.
 * No Compose dependencies.
 */
object PlatformReorderLogic {
    /**
     * Ends reordering: these keys give Exit in grid mode and Drop in grabbed-row mode.
     */
    private val EXIT_KEY_CODES = setOf(96, 23, 97, 4)
    private val DPAD_MOVE_KEY_CODES = setOf(21, 22, 19, 20)
    /**
     * Returned as Consumed in both modes, so these keys do nothing while reordering is active.
     */
    private val SUPPRESSED_KEY_CODES = setOf(109, 108, 99, 100, 102, 103, 104, 105)

    /**
     * Out-of-range indices return the input list unchanged. For example, [a,b,c] moved from 0 to 2
     * removes a, then inserts it at 2, giving [b,c,a].
     */
    fun moveId(ids: List<String>, fromIndex: Int, toIndex: Int): List<String> {
        if (fromIndex == toIndex) return ids
        if (fromIndex !in ids.indices || toIndex !in ids.indices) return ids
        return ids.toMutableList().apply { add(toIndex, removeAt(fromIndex)) }
    }

    /**
     * Slots in fullIds that hold a visible id are refilled in visibleIds order, and other ids keep
     * their places. For example, full [a,b,c,d] with visible [d,b] gives [a,d,c,b].
     */
    fun mergeVisibleOrderIntoFull(fullIds: List<String>, visibleIds: List<String>): List<String> {
        val visibleSet = fullIds.toSet()
        val reorderedVisible = ArrayDeque(visibleIds.filter { it in visibleSet })
        if (reorderedVisible.isEmpty()) return fullIds
        val visibleSetFull = reorderedVisible.toSet()
        return fullIds.map { id ->
            if (id in visibleSetFull) reorderedVisible.removeFirst() else id
        }
    }

    /**
     * A null order returns base as is. Ids with no matching item are dropped, and items missing
     * from workingIds are appended in base order.
     */
    fun <T> applyWorkingOrder(
        base: List<T>,
        workingIds: List<String>?,
        idOf: (T) -> String,
    ): List<T> {
        if (workingIds == null) return base
        val byId = base.associateBy(idOf)
        val targetSet = workingIds.toSet()
        val reordered = workingIds.mapNotNull { byId[it] }
        val missing = base.filter { idOf(it) !in targetSet }
        return reordered + missing
    }

    fun resolveReorderKeyDown(
        keyCode: Int,
        currentIndex: Int,
        totalItems: Int,
        columns: Int,
        orientation: PlatformGridOrientation = PlatformGridOrientation.Vertical,
    ): PlatformReorderKeyResult {
        if (keyCode in DPAD_MOVE_KEY_CODES) {
            val nextIndex = handlePlatformBrowserGridNavigation(
                keyCode = keyCode,
                currentIndex = currentIndex,
                totalItems = totalItems,
                columns = columns,
                orientation = orientation,
            )
            // A blocked or no-op move still returns Consumed, so the key does not leak out of
            // reorder mode.
            return if (nextIndex != null && nextIndex != currentIndex) {
                PlatformReorderKeyResult.Move(nextIndex)
            } else PlatformReorderKeyResult.Consumed
        }
        if (keyCode in EXIT_KEY_CODES) return PlatformReorderKeyResult.Exit
        if (keyCode in SUPPRESSED_KEY_CODES) return PlatformReorderKeyResult.Consumed
        return PlatformReorderKeyResult.NotHandled
    }

    /**
     * True for exactly the keys that resolveReorderKeyDown does not report as NotHandled.
     */
    fun isReorderOwnedKey(keyCode: Int): Boolean =
        keyCode in DPAD_MOVE_KEY_CODES ||
            keyCode in EXIT_KEY_CODES ||
            keyCode in SUPPRESSED_KEY_CODES

    fun resolveGrabbedRowKeyDown(keyCode: Int): ListReorderGrabKeyResult =
        when (keyCode) {
            19 -> ListReorderGrabKeyResult.MoveUp
            20 -> ListReorderGrabKeyResult.MoveDown
            in EXIT_KEY_CODES -> ListReorderGrabKeyResult.Drop
            // Sideways moves are swallowed, because a grabbed row only moves up or down.
            21, 22 -> ListReorderGrabKeyResult.Consumed
            in SUPPRESSED_KEY_CODES -> ListReorderGrabKeyResult.Consumed
            else -> ListReorderGrabKeyResult.NotHandled
        }

    fun isGrabOwnedKey(keyCode: Int): Boolean =
        resolveGrabbedRowKeyDown(keyCode) != ListReorderGrabKeyResult.NotHandled

    fun findCellAt(cells: List<ReorderCellGeometry>, x: Float, y: Float): Int? =
        cells.firstOrNull { it.contains(x, y) }?.index

    fun resolveDragTargetIndex(
        cells: List<ReorderCellGeometry>,
        draggingIndex: Int,
        centerX: Float,
        centerY: Float,
    ): Int? {
        // Cells are tested in list order, and the first half-open match wins.
        findCellAt(cells, centerX, centerY)?.let { hit ->
            if (hit == draggingIndex) {
                // If the only hit is the dragged cell, it looks for another cell under the point.
                // If none is found, it falls through to the edge rules.
                findCellAt(
                    cells.filter { it.index != draggingIndex },
                    centerX,
                    centerY,
                )?.let { return it }
            } else {
                return hit
            }
        }
        if (cells.isEmpty()) return null
        val firstRowTop = cells.minOf { it.top }
        val lastRowTop = cells.maxOf { it.top + it.height }
        // Pointer above the first row or below the last row snaps to the nearest cell of that row.
        val edgeRow = when {
            centerY < firstRowTop -> cells.filter { it.top == firstRowTop }
            // lastRowTop is really the bottom edge, so a pointer at or below it snaps to the
            // bottom row. A pointer in gaps inside the grid returns null.
            centerY >= lastRowTop -> cells.filter { it.top + it.height == lastRowTop }
            else -> return null
        }
        // For example, cell centres at x 50 and 150 with centerX 120 give distances 70 and 30, so
        // the second cell wins.
        val target = edgeRow.minByOrNull { cell ->
            abs(cell.left + cell.width / 2f - centerX)
        } ?: return null
        if (target.index == draggingIndex) return null
        return target.index
    }

    fun autoScrollVelocity(
        pointerMain: Float,
        viewportStart: Float,
        viewportEnd: Float,
        thresholdPx: Float,
        maxSpeedPx: Float,
    ): Float {
        // A zero or negative threshold returns 0 and avoids division by zero.
        if (thresholdPx <= 0f) return 0f
        val distToStart = pointerMain - viewportStart
        val distToEnd = viewportEnd - pointerMain
        return when {
            distToStart < thresholdPx -> {
                // Negative speed scrolls toward the start. With threshold 100, max 20 and the
                // pointer 30px from the start, intensity is 0.7, giving -14. Past the edge, the
                // speed caps at the maximum. The start edge is checked first.
                val intensity = ((thresholdPx - distToStart).coerceAtMost(thresholdPx) / thresholdPx)
                -maxSpeedPx * intensity
            }

            distToEnd < thresholdPx -> {
                val intensity = ((thresholdPx - distToEnd).coerceAtMost(thresholdPx) / thresholdPx)
                maxSpeedPx * intensity
            }

            else -> 0f
        }
    }
}
