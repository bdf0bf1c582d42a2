/*
 * Turns the visible items of a LazyListState into reorder cells. Each cell starts at left 0, spans
 * the viewport width and uses the item offset as its top. Pointers are shifted only on y, by
 * viewportStartOffset. pinScrollAnchor asks again for the current first item and offset.
 */
package com.obnelia.launcher.ui.home.reorder

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.geometry.Offset

/**
 * [ReorderDragLayout] over a [LazyListState]. Each cell spans the full viewport width.
 */
internal class LazyListReorderDragLayout(
    private val listState: LazyListState,
) : ReorderDragLayout {
    override fun visibleCells(): List<ReorderDragCell> {
        val layoutInfo = listState.layoutInfo
        val itemWidth = layoutInfo.viewportSize.width.toFloat()
        return layoutInfo.visibleItemsInfo.map { item ->
            ReorderDragCell(
                key = item.key,
                geometry =
                    ReorderCellGeometry(
                        index = item.index,
                        left = 0f,
                        top = item.offset.toFloat(),
                        width = itemWidth,
                        height = item.size.toFloat(),
                    ),
            )
        }
    }

    /**
     * x passes through unchanged because every cell starts at 0 and spans the full width. Example:
     * viewportStart 12 and pointer y 50 give y 62.
     */
    override fun pointerInItemSpace(position: Offset): Offset =
        Offset(
            x = position.x,
            y = position.y + listState.layoutInfo.viewportStartOffset,
        )

    override val viewportTop: Float
        get() = listState.layoutInfo.viewportStartOffset.toFloat()

    override val viewportBottom: Float
        get() = listState.layoutInfo.viewportEndOffset.toFloat()

    override fun pinScrollAnchor() {
        listState.requestScrollToItem(
            listState.firstVisibleItemIndex,
            listState.firstVisibleItemScrollOffset,
        )
    }
}
