/*
 * Gathers every backup section into one value: meta, settings, platform and emulator lists, app
 * overrides, collections with their memberships, ROM metadata and non-portable hints. Only
 * userPlayers has a default, an empty list, so it is the one field a caller may leave out when
 * building a BackupFile.
 */
package com.obnelia.launcher.data.backup

data class BackupFile(
    val meta: BackupMeta,
    val settings: BackupSettings,
    val platforms: List<BackupPlatform>,
    val platformEmulators: List<BackupPlatformEmulator>,
    val userPlayers: List<BackupUserPlayer> = emptyList(),
    val androidAppOverrides: List<BackupAndroidAppOverride>,
    val collections: List<BackupCollection>,
    val romMetadata: List<BackupRomMetadata>,
    val collectionMemberships: List<BackupCollectionMembership>,
    val nonPortableHints: BackupNonPortableHints,
)
