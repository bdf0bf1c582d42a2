/*
 * Internal and external volumes chosen for storage stats; either one may be null.
 */
package com.obnelia.launcher.managers

data class SystemStatsSelectedStorageVolumes(
    val internal: SystemStatsStorageVolume?,
    val external: SystemStatsStorageVolume?
)
