/*
 * A single app storage directory's path, removability and byte counts before a volume is chosen.
 */
package com.obnelia.launcher.managers

data class SystemStatsStorageCandidate(
    val path: String,
    val isExternal: Boolean,
    val totalBytes: Long,
    val availableBytes: Long
)
