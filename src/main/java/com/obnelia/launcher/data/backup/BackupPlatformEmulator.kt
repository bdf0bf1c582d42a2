/*
 * Ties a platform key to an emulator package, with an optional core name and player ID and a
 * primary flag.
 */
package com.obnelia.launcher.data.backup

data class BackupPlatformEmulator(
    val platformKey: String,
    val emulatorPackage: String,
    val coreName: String?,
    val playerUniqueId: String? = null,
    val isPrimary: Boolean
)
