/*
 * Holds one snapshot of data for syncing a platform's Android launch targets; every field defaults
 * to empty or false, so a no-argument instance has no entries and reports no shortcut-host
 * permission.
 */
package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.repositories.AndroidAppIconCoverTarget

data class PlatformAndroidLaunchTargetSyncData(
    val entries: List<RomEntry> = emptyList(),
    val iconCoverTargets: List<AndroidAppIconCoverTarget> = emptyList(),
    val installedPackageNames: List<String> = emptyList(),
    val validShortcutKeys: List<String> = emptyList(),
    val hasShortcutHostPermission: Boolean = false
)
