/*
 * Describes one reorder cell's on-screen rectangle and its position in the list.
 */
package com.obnelia.launcher.ui.home.reorder

data class ReorderCellGeometry(
    val index: Int,
    val left: Float,
    val top: Float,
    val width: Float,
    val height: Float,
) {
    /**
     * The right and bottom edges are exclusive, so x 100 belongs to the next cell.
     */
    fun contains(x: Float, y: Float): Boolean =
        x >= left && x < left + width && y >= top && y < top + height
}
