package com.obnelia.launcher.managers

/**
 * Result of an automatic update check.
 */
data class AutoUpdateResult(
    val latestVersion: String,
    val downloadUrl: String?,
    val releaseNotes: String?,
    val isNewer: Boolean,
)
