/*
 * Stores a rectangle by its edges, and width and height are edge differences, so left 10 and right
 * 30 give width 20.
 */
package com.obnelia.launcher.ui.home

data class OverlayCoverRect(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float
) {
    val width: Float get() = right - left
    val height: Float get() = bottom - top
}
