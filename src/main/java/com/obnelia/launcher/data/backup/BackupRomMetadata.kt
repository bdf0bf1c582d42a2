/*
 * Backup record for one ROM: file identity (CRC32 text, size, file name), user choices such as
 * custom name, favorite, hidden and last launch, plus scraped details that may be null.
 */
package com.obnelia.launcher.data.backup

data class BackupRomMetadata(
    val platformKey: String,
    val crc32: String?,
    val sizeBytes: Long?,
    val fileName: String,
    val displayName: String,
    val customName: String?,
    val isFavorite: Boolean,
    val lastLaunched: Long?,
    val isHidden: Boolean,
    val customPlayerUniqueId: String?,
    val scrapedTitle: String?,
    val scrapedGenre: String?,
    val scrapedReleaseDate: String?,
    val scrapedPublisher: String?,
    val scrapedDeveloper: String?,
    val scrapedDescription: String?
)
