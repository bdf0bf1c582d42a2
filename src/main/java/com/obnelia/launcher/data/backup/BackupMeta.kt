/*
 * Holds a backup's schema version, optional app version, creation time and a flag for included
 * scraped metadata.
 */
package com.obnelia.launcher.data.backup

data class BackupMeta(
    val schemaVersion: Int,
    val appVersion: String?,
    val createdAt: Long,
    val includeScrapedMetadata: Boolean
)
