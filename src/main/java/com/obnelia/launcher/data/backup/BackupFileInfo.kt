/*
 * Describes one backup file by name and URI string, with an optional modification time and size.
 */
package com.obnelia.launcher.data.backup

data class BackupFileInfo(
    val name: String,
    val uri: String,
    val lastModified: Long?,
    val sizeBytes: Long?
)
