package com.obnelia.launcher.ui.home.reorder

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset

/**
 * [ReorderDragLayout] over cell geometry registered by the owner, in one shared
 * coordinate space. The viewport runs from 0 to the height set via [setViewportHeight].
 */
internal class MeasuredReorderDragLayout : ReorderDragLayout {
    /**
     * A snapshot state map, so readers see cells as they are added or removed.
     */
    private val cells = mutableStateMapOf<Any, ReorderCellGeometry>()
    private var containerHeightPx by mutableFloatStateOf(0f)

    fun putCell(
        key: Any,
        geometry: ReorderCellGeometry,
    ) {
        // A later put for the same key replaces its geometry.
        cells[key] = geometry
    }

    fun removeCell(key: Any) {
        cells.remove(key)
    }

    /** Drop geometry for keys not in [keys]. */
    fun retainKeys(keys: Collection<Any>) {
        // Collects stale keys first, so the map is not changed while its keys are being walked.
        val stale = cells.keys.filter { it !in keys }
        stale.forEach(cells::remove)
    }

    fun setViewportHeight(heightPx: Float) {
        containerHeightPx = heightPx
    }

    /**
     * Sorted by index, because map order does not follow grid position.
     */
    override fun visibleCells(): List<ReorderDragCell> =
        cells.entries
            .map { (key, geometry) -> ReorderDragCell(key, geometry) }
            .sortedBy { it.geometry.index }

    /** Pointer positions are already in the shared layout space. */
    override fun pointerInItemSpace(position: Offset): Offset = position

    override val viewportTop: Float get() = 0f

    /** Last height set via [setViewportHeight]. */
    override val viewportBottom: Float get() = containerHeightPx

    /**
     * Nothing scrolls here, so there is no anchor to pin.
     */
    override fun pinScrollAnchor() {}
}
