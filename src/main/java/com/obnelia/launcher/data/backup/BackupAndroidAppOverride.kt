/*
 * Records whether one package is enabled under a platform key, and when that override was made.
 */
package com.obnelia.launcher.data.backup

data class BackupAndroidAppOverride(
    val platformKey: String,
    val packageName: String,
    val isEnabled: Boolean,
    val overriddenAt: Long,
)
