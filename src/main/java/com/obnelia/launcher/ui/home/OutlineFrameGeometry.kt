/*
 * Holds the content bounds in float pixels plus a dilate radius, and derives width and height from
 * the bounds.
 */
package com.obnelia.launcher.ui.home

data class OutlineFrameGeometry(
    val contentLeft: Float,
    val contentTop: Float,
    val contentRight: Float,
    val contentBottom: Float,
    val dilateRadius: Int,
) {
    val contentWidth: Float get() = contentRight - contentLeft
    val contentHeight: Float get() = contentBottom - contentTop
}
