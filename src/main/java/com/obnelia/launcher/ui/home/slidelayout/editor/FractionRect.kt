package com.obnelia.launcher.ui.home.slidelayout.editor

/** A rectangle in the screen's own fractions, axis-aligned, with its top-left at ([left], [top]). */
data class FractionRect(val left: Float, val top: Float, val width: Float, val height: Float) {
    /**
     * Recomputed on each read: left 0.25, width 0.5 gives right 0.75.
     */
    val right get() = left + width
    val bottom get() = top + height

    /** Half-open containment: a point on [right] or [bottom] is outside. */
    fun contains(x: Float, y: Float) = x >= left && x < right && y >= top && y < bottom
}
