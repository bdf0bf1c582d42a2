/*
 * Holds one collection's display data: optional description and image URIs, sort position,
 * visibility flag and creation time.
 */
package com.obnelia.launcher.data.backup

data class BackupCollection(
    val id: String,
    val name: String,
    val description: String?,
    val coverUri: String?,
    val backgroundUri: String?,
    val logoUri: String?,
    val displayOrder: Int,
    val isVisible: Boolean,
    val createdAt: Long,
)
