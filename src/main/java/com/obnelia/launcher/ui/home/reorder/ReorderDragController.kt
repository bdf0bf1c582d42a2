package com.obnelia.launcher.ui.home.reorder

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset

/**
 * Shared keyed drag/reorder/auto-scroll lifecycle.
 * Owns gesture eligibility (startDrag), movement tracking (drag), auto-scroll state,
 * and drop/reorder triggering through platform callbacks.
 */
class ReorderDragController(
    private val layout: ReorderDragLayout,
) {
    var draggingKey by mutableStateOf<Any?>(null)
        private set

    var autoScrollVelocity by mutableFloatStateOf(0f)
        private set

    private var pointerPosition by mutableStateOf(Offset.Zero)

    var autoScrollThresholdPx: Float = 0f
    var autoScrollMaxSpeedPx: Float = 0f

    val isDragging: Boolean
        get() = draggingKey != null

    var onPickUp: (index: Int) -> Boolean = { false }
    var onMove: (from: Int, to: Int) -> Unit = { _, _ -> }
    var onDrop: () -> Unit = {}

    /**
     * Returns the current key-to-latest-index mapping so [checkForMove] can verify the tracked
     * key still exists and sits at the expected index.
     */
    var workingIndexOfKey: (Any) -> Int? = { null }

    private var grabOffset: Offset = Offset.Zero

    /**
     * Attempts to start a keyed drag of whatever visible item sits under [position].
     * The drag starts on the pressed visible item only if it has a key and [onPickUp]
     * accepts its index.
     */
    fun startDrag(position: Offset) {
        val local = layout.pointerInItemSpace(position)
        val hit = layout.visibleCells().firstOrNull { cell ->
            cell.geometry.contains(local.x, local.y)
        } ?: return
        val key = hit.key ?: return
        val pickedUp = onPickUp(hit.geometry.index)
        if (!pickedUp) return
        // Nothing is recorded unless onPickUp accepted the index.
        draggingKey = key
        pointerPosition = position
        // Remember where inside the item the finger landed, so the item follows the pointer
        // without snapping its top-left corner to it.
        grabOffset = local - Offset(hit.geometry.left, hit.geometry.top)
    }

    /**
     * Updates the pointer position for auto-scroll calculation and checks whether the
     * dragged item should move to a new index based on its visual center.
     */
    fun drag(dragAmount: Offset) {
        if (!isDragging) return
        // Kept in viewport space and converted on every use, so auto-scroll shifts the item-space
        // position even while the finger is still.
        pointerPosition += dragAmount
        updateAutoScrollVelocity()
        checkForMove()
    }

    /**
     * Called after auto-scroll moves the list. Pins the scroll anchor and re-checks
     * whether the dragged item should move to a new index.
     */
    fun onAutoScrolled() {
        if (!isDragging) return
        // Keep the scroll anchor stable, then re-check the target index.
        layout.pinScrollAnchor()
        checkForMove()
    }

    /**
     * Finalizes the drag: resets state, clears the auto-scroll velocity, and invokes [onDrop]
     * if a drag was in progress.
     */
    fun endDrag() {
        // Read before clearing so onDrop fires once per drag; a repeated endDrag finds no key and
        // only resets the velocity.
        val wasDragging = isDragging
        draggingKey = null
        autoScrollVelocity = 0f
        if (wasDragging) {
            onDrop()
        }
    }

    /**
     * Translation to compose onto the dragged item for smooth follow-finger rendering.
     * Subtracts the item's layout position so the offset is relative to the layout.
     */
    fun draggedItemTranslation(): Offset {
        val key = draggingKey ?: return Offset.Zero
        // If the dragged item is not currently laid out, no translation is applied.
        val cell = layout.visibleCells().firstOrNull { it.key == key } ?: return Offset.Zero
        val local = layout.pointerInItemSpace(pointerPosition)
        val targetLeft = local.x - grabOffset.x
        val targetTop = local.y - grabOffset.y
        // Return the delta from the item's actual layout position.
        return Offset(
            targetLeft - cell.geometry.left,
            targetTop - cell.geometry.top,
        )
    }

    /**
     * Computes the dragged cell's visual center within the layout's content coordinate space,
     * then delegates to platform-owned drag target resolution using the cells' geometry only.
     * Only cells currently present in the platform's visible layout snapshot are considered.
     */
    private fun checkForMove() {
        val key = draggingKey ?: return
        val visible = layout.visibleCells()
        val cell = visible.firstOrNull { it.key == key } ?: return
        val liveIndex = workingIndexOfKey(key) ?: return
        // The visible snapshot can lag behind a move already reported through onMove. Until the
        // working index and the laid-out index agree, resolving would use stale geometry and could
        // emit the same move again.
        if (liveIndex != cell.geometry.index) return
        val pointerLocal = layout.pointerInItemSpace(pointerPosition)
        val itemLeft = pointerLocal.x - grabOffset.x
        val itemTop = pointerLocal.y - grabOffset.y
        // The target is resolved from the item's visual center, not the pointer: itemLeft 100 with
        // width 80 gives centerX 140.
        val centerX = itemLeft + cell.geometry.width / 2f
        val centerY = itemTop + cell.geometry.height / 2f
        val geometries = visible.map { it.geometry }
        val nextIndex = PlatformReorderLogic.resolveDragTargetIndex(
            cells = geometries,
            draggingIndex = cell.geometry.index,
            centerX = centerX,
            centerY = centerY,
        )
        if (nextIndex != null) {
            onMove(cell.geometry.index, nextIndex)
            // After move, pin scroll to prevent a jump.
            layout.pinScrollAnchor()
        }
    }

    /**
     * Recomputes the auto-scroll velocity based on how close the pointer is to the
     * viewport edges along the main axis.
     */
    private fun updateAutoScrollVelocity() {
        val cursorMain = layout.mainAxisComponent(layout.pointerInItemSpace(pointerPosition))
        autoScrollVelocity = PlatformReorderLogic.autoScrollVelocity(
            pointerMain = cursorMain,
            viewportStart = layout.viewportTop,
            viewportEnd = layout.viewportBottom,
            thresholdPx = autoScrollThresholdPx,
            maxSpeedPx = autoScrollMaxSpeedPx,
        )
    }
}
