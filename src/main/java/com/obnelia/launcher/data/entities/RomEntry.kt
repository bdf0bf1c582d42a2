/*
 * Defines the Room entity for the "roms" table, with one row per game file. Each row belongs to a
 * platform through platformId, and deleting that platform cascades to delete its rows. Deleting
 * the linked user player sets customPlayerUniqueId to null. Indexes cover platformId, crc32,
 * isFavorite and parentM3uRomId, so lookups by those columns avoid full scans. parentM3uRomId is a
 * plain string column that no foreign key checks.
 */
package com.obnelia.launcher.data.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * RomEntry - Game ROM file entry
 * Stores metadata about an individual game file.
 */
@Entity(
    tableName = "roms",
    foreignKeys = [
        ForeignKey(
            entity = Platform::class,
            parentColumns = ["id"],
            childColumns = ["platformId"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = UserPlayer::class,
            parentColumns = ["uniqueId"],
            childColumns = ["customPlayerUniqueId"],
            onDelete = ForeignKey.SET_NULL
        )
    ],
    indices = [
        Index(value = ["platformId"]),
        Index(value = ["crc32"]),
        Index(value = ["isFavorite"]),
        Index(value = ["parentM3uRomId"])
    ]
)
/**
 * Callers must always supply id, since it has no default. They must also supply platformId, uri,
 * fileName and displayName. Every other nullable field defaults to null, and the flags default to
 * false.
 */
data class RomEntry(
    @PrimaryKey
    val id: String,
    val platformId: String,
    val uri: String,
    
    // Display information
    val fileName: String,
    val displayName: String,
    val customName: String? = null,
    
    // File information
    val sizeBytes: Long? = null,
    val lastModified: Long? = null,
    
    // Hash information
    val crc32: String? = null,
    
    // Scraped metadata
    val scrapedTitle: String? = null,
    val scrapedGenre: String? = null,
    val scrapedReleaseDate: String? = null,
    val scrapedPublisher: String? = null,
    val scrapedDeveloper: String? = null,
    val scrapedDescription: String? = null,
    val lastScraped: Long? = null,
    
    // Visibility and player preferences
    val isHidden: Boolean = false,
    val customPlayerUniqueId: String? = null,
    val backgroundMusicUri: String? = null,
    
    // M3U parent reference
    val parentM3uRomId: String? = null,
    
    // Favorites
    val isFavorite: Boolean = false,
    
    // History
    val lastLaunched: Long? = null,
    
    // Display preference, null when unset
    val displayPreference: String? = null
)
