package com.obnelia.launcher.ui.home

/**
 * A logical working resolution together with the uniform scale factor
 * that maps it onto the physical screen.
 */
data class WorkingSize(
    val width: Int,
    val height: Int,
    val scale: Float,
)
