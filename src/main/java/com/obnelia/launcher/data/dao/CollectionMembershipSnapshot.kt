/*
 * Holds one collection membership tied to oldRomId, with a non-null addedAt plus file name, size
 * and CRC32.
 */
package com.obnelia.launcher.data.dao

data class CollectionMembershipSnapshot(
    val collectionId: String,
    val oldRomId: String,
    val platformId: String,
    val addedAt: Long,
    val customOrder: Int?,
    val fileName: String,
    val sizeBytes: Long?,
    val crc32: String?
)
