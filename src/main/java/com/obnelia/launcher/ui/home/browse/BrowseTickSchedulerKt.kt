package com.obnelia.launcher.ui.home.browse

/**
 * Minimum tick period in milliseconds for the given tick rate, never below 1.
 */
internal fun browseTickMinPeriodMs(maxTicksPerSec: Float): Long = when {
    // Example: 60 ticks/s gives 16 ms. Rates of zero or below give 1 ms.
    maxTicksPerSec <= 0f -> 0L
    else -> (BROWSE_MILLIS_PER_SECOND / maxTicksPerSec).toLong()
}.coerceAtLeast(1L)

private const val BROWSE_MILLIS_PER_SECOND = 1_000f
