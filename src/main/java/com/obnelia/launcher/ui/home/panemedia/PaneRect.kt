package com.obnelia.launcher.ui.home.panemedia

/** A rect given by its top-left corner and its size. */
data class PaneRect(val left: Float, val top: Float, val width: Float, val height: Float) {
    /**
     * Computed on each read; e.g. left 10, width 30 gives right 40.
     */
    val right: Float get() = left + width
    val bottom: Float get() = top + height
}
