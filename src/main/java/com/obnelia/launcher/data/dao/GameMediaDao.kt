package com.obnelia.launcher.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.data.entities.MediaType
import kotlinx.coroutines.flow.Flow

/**
 * Media rows are keyed by mediaId and belong to a ROM through the pair (romId, platformId). Every
 * per-ROM query filters on both, so the same romId on another platform is a different game.
 * Queries compare mediaType and source against literals such as 'COVER' and 'SCRAPED', which match
 * only while those columns hold the enum constant names, so renaming a constant breaks those
 * filters without a compile error. Single-item lookups order by sortOrder then mediaId, which
 * makes the pick stable when several rows qualify.
 */
@Dao
interface GameMediaDao {

    // ==================== CORE MEDIA OPERATIONS ====================

    /**
     * Insert a new media file.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(media: GameMedia)

    /**
     * Insert multiple media files.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(mediaList: List<GameMedia>)

    /**
     * Get a specific media entry by ID.
     */
    @Query("SELECT * FROM game_media WHERE mediaId = :mediaId")
    suspend fun getById(mediaId: String): GameMedia?

    /**
     * Delete a specific media file by ID.
     */
    @Query("DELETE FROM game_media WHERE mediaId = :mediaId")
    suspend fun deleteById(mediaId: String)

    /**
     * Update sort order for a media file.
     */
    @Query("UPDATE game_media SET sortOrder = :sortOrder WHERE mediaId = :mediaId")
    suspend fun updateSortOrder(mediaId: String, sortOrder: Int)

    // ==================== MEDIA QUERIES ====================

    /**
     * Get all active covers for a ROM, ordered by sort order.
     */
    @Query("SELECT * FROM game_media WHERE romId = :romId AND platformId = :platformId AND mediaType = 'COVER' AND isActive = 1 ORDER BY sortOrder, mediaId")
    suspend fun getAllCovers(romId: String, platformId: String): List<GameMedia>

    /** Every screenshot of the ROM, active or not, in display order. */
    @Query("SELECT * FROM game_media WHERE romId = :romId AND platformId = :platformId AND mediaType = 'SCREENSHOT' ORDER BY sortOrder, id")
    suspend fun getAllScreenshots(romId: String, platformId: String): List<GameMedia>

    /** Every fanart image of the ROM, active or not, in display order. */
    @Query("SELECT * FROM game_media WHERE romId = :romId AND platformId = :platformId AND mediaType = 'FANART' ORDER BY sortOrder, id")
    suspend fun getAllFanart(romId: String, platformId: String): List<GameMedia>

    /** Every video of the ROM, active or not, in display order. */
    @Query("SELECT * FROM game_media WHERE romId = :romId AND platformId = :platformId AND mediaType = 'VIDEO' ORDER BY sortOrder, id")
    suspend fun getAllVideos(romId: String, platformId: String): List<GameMedia>

    /**
     * Get a single active media entry by type.
     */
    @Query("SELECT * FROM game_media WHERE romId = :romId AND platformId = :platformId AND mediaType = :mediaType AND isActive = 1 ORDER BY sortOrder, mediaId LIMIT 1")
    suspend fun getActiveMedia(romId: String, platformId: String, mediaType: MediaType): GameMedia?

    /**
     * Observe all media entries (including inactive) for a ROM, grouped by type.
     */
    @Query("SELECT * FROM game_media WHERE romId = :romId AND platformId = :platformId ORDER BY mediaType, sortOrder, mediaId")
    fun observeAllMediaForRom(romId: String, platformId: String): Flow<List<GameMedia>>

    /**
     * Get all media entries (including inactive) for a ROM.
     */
    @Query("SELECT * FROM game_media WHERE romId = :romId AND platformId = :platformId ORDER BY mediaType, sortOrder, mediaId")
    suspend fun getAllMediaForRom(romId: String, platformId: String): List<GameMedia>

    /**
     * Get all media of a specific type for a ROM.
     */
    @Query("SELECT * FROM game_media WHERE romId = :romId AND platformId = :platformId AND mediaType = :mediaType ORDER BY isActive DESC, sortOrder, mediaId")
    suspend fun getMediaByType(romId: String, platformId: String, mediaType: MediaType): List<GameMedia>

    /**
     * Get all media of a specific type for a platform.
     */
    @Query("SELECT * FROM game_media WHERE platformId = :platformId AND mediaType = :mediaType ORDER BY romId, isActive DESC, sortOrder, mediaId")
    suspend fun getMediaByTypeForPlatform(platformId: String, mediaType: MediaType): List<GameMedia>

    // ==================== ACTIVATION/DEACTIVATION ====================

    /**
     * Deactivate all media of a specific type for a ROM.
     * Used before activating a new image.
     */
    @Query("UPDATE game_media SET isActive = 0 WHERE romId = :romId AND platformId = :platformId AND mediaType = :mediaType")
    suspend fun deactivateAllOfType(romId: String, platformId: String, mediaType: MediaType)

    /**
     * Activate a specific media entry by ID.
     */
    @Query("UPDATE game_media SET isActive = 1 WHERE mediaId = :mediaId")
    suspend fun activateMedia(mediaId: String)

    /**
     * Set a specific image as active, deactivating others of the same type.
     */
    @Transaction
    suspend fun setActiveMedia(mediaId: String, romId: String, platformId: String, mediaType: MediaType) {
        // The order matters: deactivateAllOfType also clears the chosen row, so activating first
        // would leave nothing active of this type. @Transaction commits both updates together, so
        // readers never see the moment when every entry is off.
        deactivateAllOfType(romId, platformId, mediaType)
        // mediaId is expected to be a row of the same romId, platformId and mediaType.
        // activateMedia matches on mediaId alone, so an id from another ROM or type activates that
        // row instead and leaves this ROM with no active entry of the type. An unknown id also
        // leaves it with none.
        activateMedia(mediaId)
    }

    // ==================== SCRAPER INTEGRATION ====================

    /**
     * Delete all media of a specific type for a ROM.
     */
    @Query("DELETE FROM game_media WHERE romId = :romId AND platformId = :platformId AND mediaType = :mediaType")
    suspend fun deleteByType(romId: String, platformId: String, mediaType: MediaType)

    /**
     * Delete all media from a specific source for a ROM.
     */
    @Query("DELETE FROM game_media WHERE romId = :romId AND platformId = :platformId AND source = :source")
    suspend fun deleteBySourceForRom(romId: String, platformId: String, source: MediaSource)

    /**
     * Delete all media of a specific type and source for a ROM.
     */
    @Query("DELETE FROM game_media WHERE romId = :romId AND platformId = :platformId AND mediaType = :mediaType AND source = :source")
    suspend fun deleteByTypeAndSourceForRom(romId: String, platformId: String, mediaType: MediaType, source: MediaSource)

    /**
     * Delete all media from a specific source for an entire platform.
     */
    @Query("DELETE FROM game_media WHERE platformId = :platformId AND source = :source")
    suspend fun deleteBySourceForPlatform(platformId: String, source: MediaSource)

    /**
     * Delete all media of a specific type for an entire platform.
     */
    @Query("DELETE FROM game_media WHERE platformId = :platformId AND mediaType = :mediaType")
    suspend fun deleteByTypeForPlatform(platformId: String, mediaType: MediaType)

    /**
     * Delete all scraped media (source = SCRAPED) for an entire platform.
     */
    @Query("DELETE FROM game_media WHERE platformId = :platformId AND source = 'SCRAPED'")
    suspend fun clearScrapedMediaForPlatform(platformId: String)

    /**
     * Delete all scraped media (source = SCRAPED) of a specific type for an entire platform.
     */
    @Query("DELETE FROM game_media WHERE platformId = :platformId AND mediaType = :mediaType AND source = 'SCRAPED'")
    suspend fun clearScrapedMediaByTypeForPlatform(platformId: String, mediaType: MediaType)

    /**
     * Delete all scraped media of specific types for an entire platform.
     */
    @Query("DELETE FROM game_media WHERE platformId = :platformId AND mediaType IN (:mediaTypes) AND source = 'SCRAPED'")
    suspend fun clearScrapedMediaByTypesForPlatform(platformId: String, mediaTypes: List<MediaType>)

    /**
     * Get all scraped media URIs for an entire platform filtered by media type.
     */
    @Query("SELECT mediaUri FROM game_media WHERE platformId = :platformId AND mediaType IN (:mediaTypes) AND source = 'SCRAPED'")
    suspend fun getScrapedMediaUrisForPlatform(platformId: String, mediaTypes: List<MediaType>): List<String>

    /**
     * Get user-added media keys (type, uri) for an entire platform.
     */
    @Query("SELECT mediaType AS type, mediaUri AS uri FROM game_media WHERE platformId = :platformId AND source != 'SCRAPED'")
    suspend fun getUserMediaKeysForPlatform(platformId: String): List<UserMediaKey>

    /**
     * Get media keys (type, uri) of all media for an entire platform.
     */
    @Query("SELECT mediaType AS type, mediaUri AS uri FROM game_media WHERE platformId = :platformId")
    suspend fun getMediaKeysForPlatform(platformId: String): List<UserMediaKey>

    /**
     * Get the IDs of all platforms that have media from the given external source.
     */
    @Query("SELECT DISTINCT platformId FROM game_media WHERE externalSourceId = :externalSourceId")
    suspend fun getPlatformIdsForExternalSource(externalSourceId: String): List<String>

    /**
     * Delete all media that came from the given external source.
     */
    @Query("DELETE FROM game_media WHERE externalSourceId = :externalSourceId")
    suspend fun deleteByExternalSourceId(externalSourceId: String)

    /**
     * Delete all media of a specific type that came from the given external source.
     */
    @Query("DELETE FROM game_media WHERE externalSourceId = :externalSourceId AND mediaType = :mediaType")
    suspend fun deleteByExternalSourceIdAndType(externalSourceId: String, mediaType: MediaType)

    /**
     * Delete all media of a platform that came from the given external source.
     */
    @Query("DELETE FROM game_media WHERE externalSourceId = :externalSourceId AND platformId = :platformId")
    suspend fun deleteByExternalSourceIdForPlatform(externalSourceId: String, platformId: String)

    /**
     * Delete media whose external source no longer exists in external_media_sources.
     */
    @Query("DELETE FROM game_media WHERE externalSourceId IS NOT NULL AND externalSourceId != '' AND externalSourceId NOT IN (SELECT id FROM external_media_sources)")
    suspend fun deleteOrphanExternalMedia()

    /**
     * Delete stale external media, i.e. media from an external source whose ROM no longer exists.
     */
    @Query("DELETE FROM game_media WHERE externalSourceId IS NOT NULL AND externalSourceId != '' AND NOT EXISTS (SELECT 1 FROM rom_entries re WHERE re.romId = game_media.romId AND re.platformId = game_media.platformId)")
    suspend fun deleteStaleExternalMedia()

    /**
     * Delete media of a platform whose external source no longer exists in external_media_sources.
     */
    @Query("DELETE FROM game_media WHERE platformId = :platformId AND externalSourceId IS NOT NULL AND externalSourceId != '' AND externalSourceId NOT IN (SELECT id FROM external_media_sources)")
    suspend fun deleteOrphanExternalMediaForPlatform(platformId: String)

    /**
     * Delete stale external media of a platform, i.e. media from an external source whose ROM no longer exists.
     */
    @Query("DELETE FROM game_media WHERE platformId = :platformId AND externalSourceId IS NOT NULL AND externalSourceId != '' AND NOT EXISTS (SELECT 1 FROM rom_entries re WHERE re.romId = game_media.romId AND re.platformId = game_media.platformId)")
    suspend fun deleteStaleExternalMediaForPlatform(platformId: String)

    /**
     * Delete all scraped media (source = SCRAPED) of a specific type for an entire platform.
     * Takes the media type as a string.
     */
    @Query("DELETE FROM game_media WHERE platformId = :platformId AND mediaType = :mediaType AND source = 'SCRAPED'")
    suspend fun clearScrapedMediaByType(platformId: String, mediaType: String)

    /**
     * Count games missing cover art in a platform.
     */
    @Query("SELECT COUNT(*) FROM rom_entries re WHERE re.platformId = :platformId AND NOT EXISTS (SELECT 1 FROM game_media gm WHERE gm.romId = re.romId AND gm.platformId = :platformId AND gm.mediaType = 'COVER' AND gm.isActive = 1)")
    suspend fun countRomsMissingCover(platformId: String): Int

    /**
     * Count games missing an active media entry of the given type in a platform.
     */
    @Query("SELECT COUNT(*) FROM rom_entries re WHERE re.platformId = :platformId AND NOT EXISTS (SELECT 1 FROM game_media gm WHERE gm.romId = re.romId AND gm.platformId = :platformId AND gm.mediaType = :mediaType AND gm.isActive = 1)")
    suspend fun countRomsMissingMediaType(platformId: String, mediaType: String): Int

    /**
     * Get all ROM IDs missing cover art in a platform.
     * Paginated.
     */
    @Query("""
        SELECT re.romId
        FROM rom_entries re
        WHERE re.platformId = :platformId
          AND NOT EXISTS (SELECT 1 FROM game_media gm WHERE gm.romId = re.romId AND gm.platformId = :platformId AND gm.mediaType = 'COVER' AND gm.isActive = 1)
        LIMIT :limit OFFSET :offset
    """)
    /**
     * A ROM counts as missing when it has no active cover; inactive covers don't count. With limit
     * 50 and offset 100 the call returns matches 101 to 150 as they stand at that moment.
     * Activating covers between calls removes rows from the set and shifts later ones forward.
     */
    suspend fun getRomIdsMissingCoverChunk(platformId: String, limit: Int, offset: Int): List<String>

    /**
     * Count scrape coverage for a user-selected set of artwork types and optional metadata.
     * Each 0/1 flag controls whether its artwork type is required.
     * The metadata flag also requires description, age rating, and developer metadata.
     */
    @Query("""
        SELECT COUNT(*)
        FROM rom_entries re
        WHERE re.platformId = :platformId
          AND (
              (:includeCover = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.romId AND gm2.platformId = :platformId AND gm2.mediaType = 'COVER' AND gm2.isActive = 1))
           OR (:includeScreenshots = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.romId AND gm2.platformId = :platformId AND gm2.mediaType = 'SCREENSHOT' AND gm2.isActive = 1))
           OR (:includeFanart = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.romId AND gm2.platformId = :platformId AND gm2.mediaType = 'FANART' AND gm2.isActive = 1))
           OR (:includeLogo = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.romId AND gm2.platformId = :platformId AND gm2.mediaType = 'LOGO' AND gm2.isActive = 1))
           OR (:includeVideo = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.romId AND gm2.platformId = :platformId AND gm2.mediaType = 'VIDEO' AND gm2.isActive = 1))
           OR (:includeMetadata = 1 AND (re.description IS NULL OR re.description = '' OR re.esrbRating IS NULL OR re.esrbRating = '' OR re.developer IS NULL OR re.developer = ''))
          )
    """)
    /**
     * Flags are compared with = 1, so any other value, including 2, turns a condition off. With
     * every flag 0 the WHERE clause can't hold and the count is 0. Conditions are joined by OR:
     * with includeCover = 1 and includeLogo = 1, a ROM lacking only a logo is counted once.
     * Metadata counts as missing when any one of description, esrbRating or developer is null or
     * empty.
     */
    suspend fun countRomsMissingAnyMediaTypeOrMetadata(platformId: String, includeCover: Int, includeScreenshots: Int, includeFanart: Int, includeLogo: Int, includeVideo: Int, includeMetadata: Int): Int

    /** Paginated query for ROM IDs missing any selected media type or metadata field. */
    @Query("""
        SELECT re.romId
        FROM rom_entries re
        WHERE re.platformId = :platformId
          AND (
              (:includeCover = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.romId AND gm2.platformId = :platformId AND gm2.mediaType = 'COVER' AND gm2.isActive = 1))
           OR (:includeScreenshots = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.romId AND gm2.platformId = :platformId AND gm2.mediaType = 'SCREENSHOT' AND gm2.isActive = 1))
           OR (:includeFanart = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.romId AND gm2.platformId = :platformId AND gm2.mediaType = 'FANART' AND gm2.isActive = 1))
           OR (:includeLogo = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.romId AND gm2.platformId = :platformId AND gm2.mediaType = 'LOGO' AND gm2.isActive = 1))
           OR (:includeVideo = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.romId AND gm2.platformId = :platformId AND gm2.mediaType = 'VIDEO' AND gm2.isActive = 1))
           OR (:includeMetadata = 1 AND (re.description IS NULL OR re.description = '' OR re.esrbRating IS NULL OR re.esrbRating = '' OR re.developer IS NULL OR re.developer = ''))
          )
        LIMIT :limit OFFSET :offset
    """)
    /**
     * Uses the same filter as countRomsMissingAnyMediaTypeOrMetadata, and the two have to change
     * together or the pages stop adding up to the count. Offset paging sees the set as it is at
     * each call.
     */
    suspend fun getRomIdsMissingAnyMediaTypeOrMetadataChunk(platformId: String, includeCover: Int, includeScreenshots: Int, includeFanart: Int, includeLogo: Int, includeVideo: Int, includeMetadata: Int, limit: Int, offset: Int): List<String>

    /**
     * Count games missing any selected artwork type.
     * Each 0/1 flag controls whether its artwork type is required.
     */
    @Query("""
        SELECT COUNT(*)
        FROM rom_entries re
        WHERE re.platformId = :platformId
          AND (
              (:includeCover = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.romId AND gm2.platformId = :platformId AND gm2.mediaType = 'COVER' AND gm2.isActive = 1))
           OR (:includeScreenshots = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.romId AND gm2.platformId = :platformId AND gm2.mediaType = 'SCREENSHOT' AND gm2.isActive = 1))
           OR (:includeFanart = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.romId AND gm2.platformId = :platformId AND gm2.mediaType = 'FANART' AND gm2.isActive = 1))
           OR (:includeLogo = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.romId AND gm2.platformId = :platformId AND gm2.mediaType = 'LOGO' AND gm2.isActive = 1))
           OR (:includeVideo = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.romId AND gm2.platformId = :platformId AND gm2.mediaType = 'VIDEO' AND gm2.isActive = 1))
          )
    """)
    /**
     * The metadata-free variant of countRomsMissingAnyMediaTypeOrMetadata; all flags 0 again
     * yields 0.
     */
    suspend fun countRomsMissingAnyMediaType(platformId: String, includeCover: Int, includeScreenshots: Int, includeFanart: Int, includeLogo: Int, includeVideo: Int): Int

    /** Paginated query for ROM IDs missing any selected artwork type. */
    @Query("""
        SELECT re.romId
        FROM rom_entries re
        WHERE re.platformId = :platformId
          AND (
              (:includeCover = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.romId AND gm2.platformId = :platformId AND gm2.mediaType = 'COVER' AND gm2.isActive = 1))
           OR (:includeScreenshots = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.romId AND gm2.platformId = :platformId AND gm2.mediaType = 'SCREENSHOT' AND gm2.isActive = 1))
           OR (:includeFanart = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.romId AND gm2.platformId = :platformId AND gm2.mediaType = 'FANART' AND gm2.isActive = 1))
           OR (:includeLogo = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.romId AND gm2.platformId = :platformId AND gm2.mediaType = 'LOGO' AND gm2.isActive = 1))
           OR (:includeVideo = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.romId AND gm2.platformId = :platformId AND gm2.mediaType = 'VIDEO' AND gm2.isActive = 1))
          )
        LIMIT :limit OFFSET :offset
    """)
    /**
     * Shares its filter with countRomsMissingAnyMediaType, so both must be edited together to keep
     * pages and count consistent.
     */
    suspend fun getRomIdsMissingAnyMediaTypeChunk(platformId: String, includeCover: Int, includeScreenshots: Int, includeFanart: Int, includeLogo: Int, includeVideo: Int, limit: Int, offset: Int): List<String>

    /**
     * Get which media types are missing for a specific ROM.
     * Returns a row with individual boolean flags for each media type.
     */
    @Query("""
        SELECT
            CASE WHEN TOTAL(CASE WHEN mediaType = 'COVER' AND isActive = 1 THEN 1 ELSE 0 END) = 0 THEN 1 ELSE 0 END AS missingCover,
            CASE WHEN TOTAL(CASE WHEN mediaType = 'SCREENSHOT' AND isActive = 1 THEN 1 ELSE 0 END) = 0 THEN 1 ELSE 0 END AS missingScreenshots,
            CASE WHEN TOTAL(CASE WHEN mediaType = 'FANART' AND isActive = 1 THEN 1 ELSE 0 END) = 0 THEN 1 ELSE 0 END AS missingFanart,
            CASE WHEN TOTAL(CASE WHEN mediaType = 'LOGO' AND isActive = 1 THEN 1 ELSE 0 END) = 0 THEN 1 ELSE 0 END AS missingLogo,
            CASE WHEN TOTAL(CASE WHEN mediaType = 'VIDEO' AND isActive = 1 THEN 1 ELSE 0 END) = 0 THEN 1 ELSE 0 END AS missingVideo
        FROM game_media
        WHERE romId = :romId AND platformId = :platformId
    """)
    /**
     * Only active rows count toward a type, so a ROM whose screenshots are all inactive reports
     * missingScreenshots. The aggregate has no GROUP BY, so the query returns exactly one row per
     * call. Its 1/0 columns map onto the Boolean fields of MissingMediaTypes.
     */
    suspend fun getMissingMediaTypes(romId: String, platformId: String): MissingMediaTypes?

    /**
     * Get all active logos for a ROM, ordered by sort order.
     */
    @Query("SELECT * FROM game_media WHERE romId = :romId AND platformId = :platformId AND mediaType = 'LOGO' AND isActive = 1 ORDER BY sortOrder, mediaId")
    suspend fun getAllLogos(romId: String, platformId: String): List<GameMedia>

    /**
     * Get all active screenshots for a ROM, ordered by sort order.
     */
    @Query("SELECT * FROM game_media WHERE romId = :romId AND platformId = :platformId AND mediaType = 'SCREENSHOT' AND isActive = 1 ORDER BY sortOrder, mediaId")
    suspend fun getScreenshots(romId: String, platformId: String): List<GameMedia>

    /**
     * Get the URI of the active cover for a ROM.
     */
    @Query("SELECT mediaUri FROM game_media WHERE romId = :romId AND platformId = :platformId AND mediaType = 'COVER' AND isActive = 1 ORDER BY sortOrder, mediaId LIMIT 1")
    suspend fun getEffectiveCoverUri(romId: String, platformId: String): String?

    /**
     * Get the URI of the active logo for a ROM.
     */
    @Query("SELECT mediaUri FROM game_media WHERE romId = :romId AND platformId = :platformId AND mediaType = 'LOGO' AND isActive = 1 ORDER BY sortOrder, mediaId LIMIT 1")
    suspend fun getEffectiveLogoUri(romId: String, platformId: String): String?

    /**
     * Count media items of a specific type for a ROM.
     */
    @Query("SELECT COUNT(*) FROM game_media WHERE romId = :romId AND platformId = :platformId AND mediaType = :mediaType")
    suspend fun countMediaByType(romId: String, platformId: String, mediaType: MediaType): Int

    /**
     * Check if ROM has a cover image.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM game_media WHERE romId = :romId AND platformId = :platformId AND mediaType = 'COVER' AND isActive = 1 LIMIT 1)")
    suspend fun hasCover(romId: String, platformId: String): Boolean

    /**
     * Check if ROM has a logo image.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM game_media WHERE romId = :romId AND platformId = :platformId AND mediaType = 'LOGO' AND isActive = 1 LIMIT 1)")
    suspend fun hasLogo(romId: String, platformId: String): Boolean

    /**
     * Observe the URI of the active cover for a ROM.
     */
    @Query("SELECT mediaUri FROM game_media WHERE romId = :romId AND platformId = :platformId AND mediaType = 'COVER' AND isActive = 1 ORDER BY sortOrder, mediaId LIMIT 1")
    fun observeEffectiveCoverUri(romId: String, platformId: String): Flow<String?>

    /**
     * Delete all media for a ROM (when the ROM is deleted).
     */
    @Query("DELETE FROM game_media WHERE romId = :romId AND platformId = :platformId")
    suspend fun deleteAllForRom(romId: String, platformId: String)

    /**
     * Delete all media for a platform (when the platform is deleted).
     */
    @Query("DELETE FROM game_media WHERE platformId = :platformId")
    suspend fun deleteAllForPlatform(platformId: String)

    /**
     * Get all cover images for an entire platform.
     */
    @Query("SELECT * FROM game_media WHERE platformId = :platformId AND mediaType = 'COVER' AND isActive = 1 ORDER BY romId, sortOrder, mediaId")
    suspend fun getAllCoversForPlatform(platformId: String): List<GameMedia>

    /**
     * Get all active (romId, romTitle, coverUri) for a list of ROM IDs.
     */
    @Query("""
        SELECT gm.romId, re.title AS romTitle, gm.mediaUri
        FROM game_media gm
        INNER JOIN rom_entries re ON re.romId = gm.romId AND re.platformId = gm.platformId
        WHERE gm.platformId = :platformId AND gm.romId IN (:romIds) AND gm.mediaType = 'COVER' AND gm.isActive = 1
    """)
    /**
     * There is no ORDER BY and no per-ROM limit, so a ROM with several active covers yields
     * several rows in no set order. A ROM without a matching rom_entries row is dropped by the
     * inner join. Each id in romIds becomes its own bound parameter, so very long lists can hit
     * SQLite's limit on host parameters. An empty list matches nothing.
     */
    suspend fun getEffectiveCoverUrisForRoms(platformId: String, romIds: List<String>): List<RomCoverResult>

    /**
     * Get active covers for any non-empty list of ROM IDs, across all platforms.
     */
    @Query("""
        SELECT gm.romId, re.title AS romTitle, gm.mediaUri
        FROM game_media gm
        INNER JOIN rom_entries re ON re.romId = gm.romId AND re.platformId = gm.platformId
        WHERE gm.romId IN (:romIds) AND gm.mediaType = 'COVER' AND gm.isActive = 1
    """)
    /**
     * Without the platform filter, a romId present on two platforms returns rows for both, and
     * none of the selected columns says which platform a row came from.
     */
    suspend fun getEffectiveCoverUrisForRomsBatch(romIds: List<String>): List<RomCoverResult>

    /**
     * Get all active (romId, romTitle, logoUri) for a list of ROM IDs.
     */
    @Query("""
        SELECT gm.romId, re.title AS romTitle, gm.mediaUri
        FROM game_media gm
        INNER JOIN rom_entries re ON re.romId = gm.romId AND re.platformId = gm.platformId
        WHERE gm.platformId = :platformId AND gm.romId IN (:romIds) AND gm.mediaType = 'LOGO' AND gm.isActive = 1
    """)
    /**
     * Same shape as getEffectiveCoverUrisForRoms and reuses RomCoverResult, with mediaUri holding
     * the logo's URI. Several active logos for one ROM give several rows.
     */
    suspend fun getEffectiveLogoUrisForRoms(platformId: String, romIds: List<String>): List<RomCoverResult>

    /**
     * Get active logos for any non-empty list of ROM IDs, across all platforms.
     */
    @Query("""
        SELECT gm.romId, re.title AS romTitle, gm.mediaUri
        FROM game_media gm
        INNER JOIN rom_entries re ON re.romId = gm.romId AND re.platformId = gm.platformId
        WHERE gm.romId IN (:romIds) AND gm.mediaType = 'LOGO' AND gm.isActive = 1
    """)
    /**
     * Cross-platform counterpart of getEffectiveLogoUrisForRoms; the same romId on two platforms
     * is not told apart in the result.
     */
    suspend fun getEffectiveLogoUrisForRomsBatch(romIds: List<String>): List<RomCoverResult>

    /**
     * Get active (romId, romTitle, screenshotUri) for a list of ROM IDs in a platform.
     */
    @Query("""
        SELECT gm.romId, re.title AS romTitle, gm.mediaUri
        FROM game_media gm
        INNER JOIN rom_entries re ON re.romId = gm.romId AND re.platformId = gm.platformId
        WHERE gm.platformId = :platformId AND gm.romId IN (:romIds) AND gm.mediaType = 'SCREENSHOT' AND gm.isActive = 1
    """)
    /**
     * Every active screenshot of a ROM comes back as its own row, in no set order, so grouping by
     * romId collects them all.
     */
    suspend fun getEffectiveScreenshotUrisForRoms(platformId: String, romIds: List<String>): List<RomCoverResult>

    /**
     * Get active screenshots for any non-empty list of ROM IDs, across all platforms.
     */
    @Query("""
        SELECT gm.romId, re.title AS romTitle, gm.mediaUri
        FROM game_media gm
        INNER JOIN rom_entries re ON re.romId = gm.romId AND re.platformId = gm.platformId
        WHERE gm.romId IN (:romIds) AND gm.mediaType = 'SCREENSHOT' AND gm.isActive = 1
    """)
    /**
     * Cross-platform counterpart of getEffectiveScreenshotUrisForRoms; rows carry no platform.
     */
    suspend fun getEffectiveScreenshotUrisForRomsBatch(romIds: List<String>): List<RomCoverResult>

    /**
     * Get active (romId, romTitle, videoUri) for a list of ROM IDs in a platform.
     */
    @Query("""
        SELECT gm.romId, re.title AS romTitle, gm.mediaUri
        FROM game_media gm
        INNER JOIN rom_entries re ON re.romId = gm.romId AND re.platformId = gm.platformId
        WHERE gm.platformId = :platformId AND gm.romId IN (:romIds) AND gm.mediaType = 'VIDEO' AND gm.isActive = 1
    """)
    /**
     * Same shape as the cover lookup, with mediaUri holding the video URI. More than one active
     * video per ROM gives more than one row.
     */
    suspend fun getEffectiveVideoUrisForRoms(platformId: String, romIds: List<String>): List<RomCoverResult>

    /**
     * Get active videos for any non-empty list of ROM IDs, across all platforms.
     */
    @Query("""
        SELECT gm.romId, re.title AS romTitle, gm.mediaUri
        FROM game_media gm
        INNER JOIN rom_entries re ON re.romId = gm.romId AND re.platformId = gm.platformId
        WHERE gm.romId IN (:romIds) AND gm.mediaType = 'VIDEO' AND gm.isActive = 1
    """)
    /**
     * Cross-platform counterpart of getEffectiveVideoUrisForRoms; a romId shared by two platforms
     * returns rows for both.
     */
    suspend fun getEffectiveVideoUrisForRomsBatch(romIds: List<String>): List<RomCoverResult>

    /**
     * Reactivate the best (first) scraped media entry for a platform + type,
     * if no active scraped media exists.
     */
    @Query("""
        UPDATE game_media SET isActive = 1
        WHERE platformId = :platformId AND mediaType = :mediaType AND source = 'SCRAPED'
        AND mediaId = (
            SELECT mediaId FROM game_media
            WHERE platformId = :platformId AND mediaType = :mediaType AND source = 'SCRAPED'
            ORDER BY sortOrder, mediaId LIMIT 1
        )
        AND NOT EXISTS (
            SELECT 1 FROM game_media
            WHERE platformId = :platformId AND mediaType = :mediaType AND source = 'SCRAPED' AND isActive = 1
        )
    """)
    /**
     * The choice spans the whole platform, not each ROM: the subquery picks one mediaId across
     * every ROM of the platform, so at most one row is updated per call. The NOT EXISTS guard is
     * also platform-wide, so nothing changes if any scraped entry of this type is active on any
     * ROM of the platform. sortOrder then mediaId picks the row, matching the single-item lookups.
     */
    suspend fun reactivateBestMediaForPlatform(platformId: String, mediaType: MediaType)

    /**
     * Reactivate the best non-scraped media entry for a platform + type.
     */
    @Query("""
        UPDATE game_media SET isActive = 1
        WHERE platformId = :platformId AND mediaType = :mediaType AND source != 'SCRAPED'
        AND mediaId = (
            SELECT mediaId FROM game_media
            WHERE platformId = :platformId AND mediaType = :mediaType AND source != 'SCRAPED'
            ORDER BY sortOrder, mediaId LIMIT 1
        )
    """)
    /**
     * Unlike reactivateBestMediaForPlatform there is no check for an already active entry. It sets
     * at most one row, chosen across the whole platform, and repeating it on unchanged data
     * touches the same row. Every source other than SCRAPED counts as non-scraped.
     */
    suspend fun reactivateNonScrapedMediaForPlatform(platformId: String, mediaType: MediaType)

    /**
     * Attach externalSourceId to all scraped media for a platform that don't have one yet.
     */
    @Query("UPDATE game_media SET externalSourceId = :externalSourceId WHERE platformId = :platformId AND source = 'SCRAPED' AND (externalSourceId IS NULL OR externalSourceId = '')")
    suspend fun attachExternalSourceIdForPlatform(platformId: String, externalSourceId: String)

    /**
     * Re-assign all game_media entries from oldRomId to newRomId within a platform.
     */
    @Query("UPDATE game_media SET romId = :newRomId WHERE platformId = :platformId AND romId = :oldRomId")
    suspend fun reassignRomId(platformId: String, oldRomId: String, newRomId: String)
}
