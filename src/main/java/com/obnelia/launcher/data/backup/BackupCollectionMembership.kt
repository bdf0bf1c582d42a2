/*
 * Ties a collection id to a platform-keyed entry, with an optional CRC32 string, size, file name,
 * add time and custom order.
 */
package com.obnelia.launcher.data.backup

data class BackupCollectionMembership(
    val collectionId: String,
    val platformKey: String,
    val crc32: String?,
    val sizeBytes: Long?,
    val fileName: String?,
    val addedAt: Long?,
    val customOrder: Int?,
)
