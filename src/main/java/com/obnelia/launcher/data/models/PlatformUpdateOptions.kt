package com.obnelia.launcher.data.models

/**
 * Aggregates update information for a platform, including launch settings and
 * an indication whether its ROMs should be refreshed.
 */
data class PlatformUpdateOptions(
    val launchSettings: PlatformLaunchSettings,
    val shouldRefreshRoms: Boolean
)
