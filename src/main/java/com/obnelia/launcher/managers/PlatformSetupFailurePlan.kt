/*
 * Data value pairing a retry start index with a pending-scan count.
 */
package com.obnelia.launcher.managers

data class PlatformSetupFailurePlan(
    val retryFromIndex: Int,
    val pendingRomScans: Int
)
