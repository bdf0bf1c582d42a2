/*
 * Describes one ROM file tied to a platform, with optional size, timestamp and checksum.
 */
package com.obnelia.launcher.data.models

data class RomFile(
    val id: String,
    val platformId: String,
    val uri: String,
    val displayName: String,
    val sizeBytes: Long?,
    val lastModified: Long?,
    val crc32: String? = null
)
