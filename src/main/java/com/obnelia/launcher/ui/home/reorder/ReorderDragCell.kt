/*
 * Pairs an item key of any type with its cell's geometry.
 */
package com.obnelia.launcher.ui.home.reorder

data class ReorderDragCell(val key: Any?, val geometry: ReorderCellGeometry)
