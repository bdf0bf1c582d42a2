/*
 * Turns the visible items of a LazyGridState into reorder cells. visibleCells copies each item's
 * index, offset and size into geometry. pointerInItemSpace moves a pointer into that same offset
 * space: it adds viewportStartOffset on the main axis and subtracts crossAxisPaddingPx on the
 * cross axis. mainAxisComponent reads x when horizontal and y otherwise, so grid movement can be
 * compared along the scrolling axis. crossAxisPaddingPx should be set before pointers are mapped.
 */
package com.obnelia.launcher.ui.home.reorder

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.geometry.Offset
import com.obnelia.launcher.ui.home.PlatformGridOrientation

/**
 * [ReorderDragLayout] over a [LazyGridState] in [PlatformGridOrientation.Vertical]
 * or [PlatformGridOrientation.Horizontal] grid mode.
 */
internal class LazyGridReorderDragLayout(
    private val gridState: LazyGridState,
    private val orientation: PlatformGridOrientation = PlatformGridOrientation.Vertical,
) : ReorderDragLayout {
    /** Cross-axis padding taken off the pointer: from x while vertical, from y while horizontal. */
    var crossAxisPaddingPx: Float = 0f

    private val isHorizontal: Boolean
        get() = orientation == PlatformGridOrientation.Horizontal

    override fun visibleCells(): List<ReorderDragCell> =
        gridState.layoutInfo.visibleItemsInfo.map { item ->
            ReorderDragCell(
                key = item.key,
                geometry =
                    ReorderCellGeometry(
                        index = item.index,
                        left = item.offset.x.toFloat(),
                        top = item.offset.y.toFloat(),
                        width = item.size.width.toFloat(),
                        height = item.size.height.toFloat(),
                    ),
            )
        }

    /**
     * Example: vertical grid, viewportStart 24, padding 16. The pointer (100, 200) maps to (84,
     * 224).
     */
    override fun pointerInItemSpace(position: Offset): Offset {
        val viewportStart = gridState.layoutInfo.viewportStartOffset
        return if (isHorizontal) {
            Offset(
                x = position.x + viewportStart,
                y = position.y - crossAxisPaddingPx,
            )
        } else {
            Offset(
                x = position.x - crossAxisPaddingPx,
                y = position.y + viewportStart,
            )
        }
    }

    override fun mainAxisComponent(offset: Offset): Float =
        if (isHorizontal) offset.x else offset.y

    override val viewportTop: Float
        get() = gridState.layoutInfo.viewportStartOffset.toFloat()

    override val viewportBottom: Float
        get() = gridState.layoutInfo.viewportEndOffset.toFloat()

    /**
     * Asks for the current first visible index and offset again, so the next remeasure keeps the
     * scroll position. Without it, the list could follow a moved first item by key.
     */
    override fun pinScrollAnchor() {
        gridState.requestScrollToItem(
            gridState.firstVisibleItemIndex,
            gridState.firstVisibleItemScrollOffset,
        )
    }
}
