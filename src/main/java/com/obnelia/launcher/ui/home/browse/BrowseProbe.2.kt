package com.obnelia.launcher.ui.home.browse

/**
 * Converts a pixel error into thousandths of an item step. Returns 0 when either value is
 * missing or not finite, or when the step is zero.
 */
fun crossingOffsetMilliItems(errorPx: Float?, stepPx: Float?): Long =
    if (errorPx == null || stepPx == null || stepPx == 0f || !stepPx.isFinite() || !errorPx.isFinite()) 0L
    else (errorPx / stepPx * MILLI_PER_ITEM).toLong()

/**
 * For example, errorPx 30 and stepPx 120 give 250; toLong truncates toward zero.
 */
private const val MILLI_PER_ITEM = 1000f
