package com.obnelia.launcher.ui.home

/**
 * Main-axis padding (px) before the first and after the last card of the grid.
 */
internal data class PlatformGridMainAxisInsets(val startPx: Int, val endPx: Int)
