/*
 * Used space and used fraction of one storage volume, derived from its byte counts.
 */
package com.obnelia.launcher.managers

data class SystemStatsStorageVolume(
    val isExternal: Boolean,
    val totalBytes: Long,
    val availableBytes: Long
) {
    /**
     * Clamped at zero when available exceeds total.
     */
    val usedBytes: Long get() = (totalBytes - availableBytes).coerceAtLeast(0L)
    /**
     * A total of zero or less gives 0 instead of dividing. For example, 100 total and 25 available
     * give 0.75.
     */
    val usedFraction: Float
        get() = if (totalBytes <= 0L) 0f else usedBytes.toFloat() / totalBytes.toFloat()
}
