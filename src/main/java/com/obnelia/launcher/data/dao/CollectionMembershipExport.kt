/*
 * Holds one collection membership plus file name, size and CRC32; addedAt and customOrder may be
 * null.
 */
package com.obnelia.launcher.data.dao

data class CollectionMembershipExport(
    val collectionId: String,
    val platformId: String,
    val addedAt: Long?,
    val customOrder: Int?,
    val crc32: String?,
    val sizeBytes: Long?,
    val fileName: String
)
