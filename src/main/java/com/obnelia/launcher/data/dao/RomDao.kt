package com.obnelia.launcher.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Update
import androidx.room.Upsert
import androidx.sqlite.db.SupportSQLiteQuery
import com.obnelia.launcher.data.entities.RomEntry
import kotlinx.coroutines.flow.Flow

/**
 * One genre value of the roms table and how many games carry it, before the genre string is split
 * into tokens.
 */
data class RawGenreCount(
    val scrapedGenre: String,
    val gameCount: Int,
)

/**
 * ROM rows. Unless a query says "IncludingHidden", games the user hid (isHidden = 1) are left out.
 * "Visible" queries also leave out disc children of a multi-disc parent (parentM3uRomId set).
 * Lists are ordered by the shown name, COALESCE(customName, displayName), case-insensitively; with
 * favoritesFirst the favorites come before the rest. "LastChunk" queries read the same order
 * backwards, so their callers reverse the result.
 */
@Dao
interface RomDao {
    @Query("SELECT * FROM roms WHERE platformId = :platformId AND isHidden = 0 ORDER BY COALESCE(customName, displayName) COLLATE NOCASE")
    fun getRomsForPlatform(platformId: String): Flow<List<RomEntry>>

    @Query("SELECT * FROM roms WHERE isHidden = 0 ORDER BY COALESCE(customName, displayName) COLLATE NOCASE")
    fun getAllRoms(): Flow<List<RomEntry>>

    @Query("SELECT * FROM roms WHERE platformId = :platformId AND isHidden = 0 ORDER BY CASE WHEN :favoritesFirst THEN isFavorite ELSE 0 END DESC, COALESCE(customName, displayName) COLLATE NOCASE LIMIT :limit OFFSET :offset")
    suspend fun getRomsForPlatformChunk(platformId: String, limit: Int, offset: Int, favoritesFirst: Boolean): List<RomEntry>

    @Query("SELECT * FROM roms WHERE platformId = :platformId AND isHidden = 0 ORDER BY CASE WHEN :favoritesFirst THEN isFavorite ELSE 0 END ASC, COALESCE(customName, displayName) COLLATE NOCASE DESC LIMIT :limit")
    suspend fun getRomsForPlatformLastChunk(platformId: String, limit: Int, favoritesFirst: Boolean): List<RomEntry>

    @Query("SELECT * FROM roms WHERE isHidden = 0 ORDER BY CASE WHEN :favoritesFirst THEN isFavorite ELSE 0 END DESC, COALESCE(customName, displayName) COLLATE NOCASE LIMIT :limit OFFSET :offset")
    suspend fun getAllRomsChunk(limit: Int, offset: Int, favoritesFirst: Boolean): List<RomEntry>

    @Query("SELECT * FROM roms WHERE isHidden = 0 ORDER BY CASE WHEN :favoritesFirst THEN isFavorite ELSE 0 END ASC, COALESCE(customName, displayName) COLLATE NOCASE DESC LIMIT :limit")
    suspend fun getAllRomsLastChunk(limit: Int, favoritesFirst: Boolean): List<RomEntry>

    @Query("SELECT * FROM roms WHERE platformId = :platformId AND isHidden = 0 AND parentM3uRomId IS NULL ORDER BY CASE WHEN :favoritesFirst THEN isFavorite ELSE 0 END DESC, COALESCE(customName, displayName) COLLATE NOCASE LIMIT :limit OFFSET :offset")
    suspend fun getVisibleRomsForPlatformChunk(platformId: String, limit: Int, offset: Int, favoritesFirst: Boolean): List<RomEntry>

    @Query("SELECT * FROM roms WHERE platformId = :platformId AND isHidden = 0 AND parentM3uRomId IS NULL ORDER BY CASE WHEN :favoritesFirst THEN isFavorite ELSE 0 END ASC, COALESCE(customName, displayName) COLLATE NOCASE DESC LIMIT :limit")
    suspend fun getVisibleRomsForPlatformLastChunk(platformId: String, limit: Int, favoritesFirst: Boolean): List<RomEntry>

    @Query("SELECT * FROM roms WHERE isHidden = 0 AND parentM3uRomId IS NULL ORDER BY CASE WHEN :favoritesFirst THEN isFavorite ELSE 0 END DESC, COALESCE(customName, displayName) COLLATE NOCASE LIMIT :limit OFFSET :offset")
    suspend fun getVisibleRomsChunk(limit: Int, offset: Int, favoritesFirst: Boolean): List<RomEntry>

    @Query("SELECT * FROM roms WHERE isHidden = 0 AND parentM3uRomId IS NULL ORDER BY CASE WHEN :favoritesFirst THEN isFavorite ELSE 0 END ASC, COALESCE(customName, displayName) COLLATE NOCASE DESC LIMIT :limit")
    suspend fun getVisibleRomsLastChunk(limit: Int, favoritesFirst: Boolean): List<RomEntry>

    @Query("SELECT * FROM roms ORDER BY platformId, id LIMIT :limit OFFSET :offset")
    suspend fun getAllRomsIncludingHiddenChunk(limit: Int, offset: Int): List<RomEntry>

    @Query("SELECT * FROM roms WHERE isHidden = 0 AND parentM3uRomId IS NULL AND (COALESCE(customName, displayName) LIKE '%' || :query || '%' OR fileName LIKE '%' || :query || '%' OR scrapedTitle LIKE '%' || :query || '%') ORDER BY COALESCE(customName, displayName) COLLATE NOCASE LIMIT :limit")
    suspend fun searchVisibleRoms(query: String, limit: Int): List<RomEntry>

    @RawQuery(observedEntities = [RomEntry::class])
    suspend fun searchRomsRaw(query: SupportSQLiteQuery): List<RomEntry>

    @Query("SELECT DISTINCT scrapedGenre FROM roms WHERE isHidden = 0 AND scrapedGenre IS NOT NULL AND scrapedGenre != '' ORDER BY scrapedGenre COLLATE NOCASE")
    suspend fun getDistinctGenres(): List<String>

    @Query("SELECT scrapedGenre, COUNT(*) AS gameCount FROM roms WHERE isHidden = 0 AND parentM3uRomId IS NULL AND scrapedGenre IS NOT NULL AND scrapedGenre != '' GROUP BY scrapedGenre")
    suspend fun getGenreCounts(): List<RawGenreCount>

    @Query("SELECT scrapedGenre, COUNT(*) AS gameCount FROM roms WHERE isHidden = 0 AND parentM3uRomId IS NULL AND scrapedGenre IS NOT NULL AND scrapedGenre != '' AND platformId IN (:platformIds) GROUP BY scrapedGenre")
    suspend fun getGenreCountsForPlatforms(platformIds: Collection<String>): List<RawGenreCount>

    @Query("SELECT COUNT(*) FROM roms WHERE platformId = :platformId AND isHidden = 0")
    suspend fun countForPlatform(platformId: String): Int

    @Query("SELECT COUNT(*) FROM roms WHERE platformId = :platformId AND isHidden = 0 AND parentM3uRomId IS NULL")
    suspend fun countVisibleForPlatform(platformId: String): Int

    @Query("SELECT COUNT(*) FROM roms WHERE isHidden = 0")
    suspend fun countAll(): Int

    @Query("SELECT COUNT(*) FROM roms WHERE isHidden = 0 AND parentM3uRomId IS NULL")
    suspend fun countVisibleAll(): Int

    @Query("SELECT COUNT(*) FROM roms WHERE isHidden = 0 AND parentM3uRomId IS NULL")
    fun observeVisibleGameCount(): Flow<Int>

    /** [uriPattern] is a GLOB pattern, e.g. "content://tree/x*". */
    @Query("SELECT COUNT(*) FROM roms WHERE uri GLOB :uriPattern")
    suspend fun countRomsByUriPrefix(uriPattern: String): Int

    @Query("DELETE FROM roms WHERE uri GLOB :uriPattern")
    suspend fun deleteRomsByUriPrefix(uriPattern: String)

    @Query("SELECT * FROM roms WHERE id = :romId AND platformId = :platformId")
    suspend fun getRomById(romId: String, platformId: String): RomEntry?

    @Query("SELECT * FROM roms WHERE platformId = :platformId AND id IN (:romIds)")
    suspend fun getRomsByIds(romIds: List<String>, platformId: String): List<RomEntry>

    @Query("SELECT id FROM roms WHERE platformId = :platformId")
    suspend fun getRomIdsForPlatform(platformId: String): List<String>

    @Query("SELECT * FROM roms WHERE platformId = :platformId")
    suspend fun getAllRomsForPlatformIncludingHidden(platformId: String): List<RomEntry>

    @Query("SELECT * FROM roms WHERE platformId = :platformId")
    suspend fun getAllRomsForPlatformSync(platformId: String): List<RomEntry>

    @Query("SELECT * FROM roms WHERE platformId = :platformId")
    suspend fun getRomsByPlatformList(platformId: String): List<RomEntry>

    @Query("SELECT * FROM roms")
    suspend fun getAllRomsList(): List<RomEntry>

    @Query("SELECT * FROM roms WHERE platformId = :platformId AND crc32 IS NULL")
    suspend fun getRomsMissingCrc32(platformId: String): List<RomEntry>

    // IGNORE, not REPLACE: a REPLACE would delete the old row first and cascade to its media,
    // collection and RetroAchievements rows.
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(roms: List<RomEntry>)

    @Upsert
    suspend fun upsert(rom: RomEntry)

    @Update
    suspend fun updateRom(rom: RomEntry)

    @Query("DELETE FROM roms WHERE platformId = :platformId AND id IN (:romIds)")
    suspend fun deleteByIds(platformId: String, romIds: List<String>)

    @Query("DELETE FROM roms WHERE id = :romId AND platformId = :platformId")
    suspend fun deleteRom(romId: String, platformId: String)

    @Query("DELETE FROM roms WHERE platformId = :platformId")
    suspend fun deleteByPlatform(platformId: String)

    @Query("DELETE FROM roms WHERE platformId NOT IN (SELECT id FROM platforms)")
    suspend fun deleteOrphanedRoms()

    /** The stored CRC is kept only while size and modification time are unchanged. */
    @Query("UPDATE roms SET uri = :uri, displayName = :displayName, crc32 = CASE WHEN sizeBytes IS :sizeBytes AND lastModified IS :lastModified THEN COALESCE(:crc32, crc32) ELSE :crc32 END, sizeBytes = :sizeBytes, lastModified = :lastModified WHERE id = :romId AND platformId = :platformId")
    suspend fun updateFileMetadata(romId: String, platformId: String, uri: String, displayName: String, sizeBytes: Long?, lastModified: Long?, crc32: String?)

    @Query("UPDATE roms SET customPlayerUniqueId = :playerUniqueId WHERE id = :romId AND platformId = :platformId AND customPlayerUniqueId IS NULL")
    suspend fun assignPlayerIfUnset(romId: String, platformId: String, playerUniqueId: String)

    @Query("UPDATE roms SET crc32 = :crc32 WHERE id = :romId AND platformId = :platformId")
    suspend fun updateCrc32(romId: String, platformId: String, crc32: String)

    @Query("UPDATE roms SET customName = :customName WHERE id = :romId AND platformId = :platformId")
    suspend fun updateCustomName(romId: String, platformId: String, customName: String?)

    @Query("UPDATE roms SET isHidden = :isHidden WHERE id = :romId AND platformId = :platformId")
    suspend fun updateGameHidden(romId: String, platformId: String, isHidden: Boolean)

    @Query("SELECT * FROM roms WHERE platformId = :platformId AND isHidden = 1 ORDER BY COALESCE(customName, displayName) COLLATE NOCASE")
    fun getHiddenRomsForPlatform(platformId: String): Flow<List<RomEntry>>

    @Query("SELECT COUNT(*) FROM roms WHERE platformId = :platformId AND isHidden = 1")
    suspend fun countHiddenForPlatform(platformId: String): Int

    @Query("UPDATE roms SET isFavorite = CASE WHEN isFavorite = 1 THEN 0 ELSE 1 END WHERE id = :romId AND platformId = :platformId")
    suspend fun toggleFavoriteAtomic(romId: String, platformId: String)

    @Query("SELECT isFavorite FROM roms WHERE id = :romId AND platformId = :platformId")
    suspend fun getFavoriteStatus(romId: String, platformId: String): Boolean?

    @Query("UPDATE roms SET isFavorite = :isFavorite WHERE id = :romId AND platformId = :platformId")
    suspend fun updateFavoriteStatus(romId: String, platformId: String, isFavorite: Boolean)

    @Query("SELECT * FROM roms WHERE isFavorite = 1 AND isHidden = 0 ORDER BY COALESCE(customName, displayName) COLLATE NOCASE LIMIT :limit OFFSET :offset")
    suspend fun getFavoriteRomsChunk(limit: Int, offset: Int): List<RomEntry>

    @Query("SELECT * FROM roms WHERE platformId = :platformId AND isFavorite = 1 AND isHidden = 0 ORDER BY COALESCE(customName, displayName) COLLATE NOCASE LIMIT :limit")
    suspend fun getFavoriteRomsForPlatformChunk(platformId: String, limit: Int): List<RomEntry>

    @Query("SELECT * FROM roms WHERE isFavorite = 1 AND isHidden = 0 ORDER BY COALESCE(customName, displayName) COLLATE NOCASE DESC LIMIT :limit")
    suspend fun getFavoriteRomsLastChunk(limit: Int): List<RomEntry>

    @Query("SELECT COUNT(*) FROM roms WHERE isFavorite = 1 AND isHidden = 0")
    suspend fun countFavorites(): Int

    @Query("UPDATE roms SET lastLaunched = :timestamp WHERE id = :romId AND platformId = :platformId")
    suspend fun updateLastLaunched(romId: String, platformId: String, timestamp: Long)

    @Query("SELECT * FROM roms WHERE lastLaunched IS NOT NULL AND isHidden = 0 ORDER BY lastLaunched DESC LIMIT :limit")
    suspend fun getRecentlyPlayedRoms(limit: Int): List<RomEntry>

    @Query("SELECT * FROM roms WHERE platformId = :platformId AND lastLaunched IS NOT NULL AND isHidden = 0 ORDER BY lastLaunched DESC LIMIT 1")
    suspend fun getLastPlayedRomForPlatform(platformId: String): RomEntry?

    @Query("SELECT * FROM roms WHERE lastLaunched IS NOT NULL AND isHidden = 0 ORDER BY lastLaunched DESC LIMIT 1")
    suspend fun getLastPlayedRomGlobal(): RomEntry?

    @Query("SELECT * FROM roms WHERE isFavorite = 1 AND lastLaunched IS NOT NULL AND isHidden = 0 ORDER BY lastLaunched DESC LIMIT 1")
    suspend fun getLastPlayedFavoriteRom(): RomEntry?

    @Query("SELECT COUNT(*) FROM roms WHERE lastLaunched IS NOT NULL AND isHidden = 0")
    suspend fun countRecentlyPlayed(): Int

    @Query("UPDATE roms SET customPlayerUniqueId = :playerUniqueId WHERE id = :romId AND platformId = :platformId")
    suspend fun updateGameEmulator(romId: String, platformId: String, playerUniqueId: String?)

    @Query("UPDATE roms SET customPlayerUniqueId = NULL WHERE customPlayerUniqueId = :playerUniqueId")
    suspend fun clearCustomPlayerReferences(playerUniqueId: String)

    @Query("UPDATE roms SET backgroundMusicUri = :backgroundMusicUri WHERE id = :romId AND platformId = :platformId")
    suspend fun updateGameBackgroundMusic(romId: String, platformId: String, backgroundMusicUri: String?)

    @Query("SELECT backgroundMusicUri FROM roms WHERE id = :romId AND platformId = :platformId")
    suspend fun getGameBackgroundMusicUri(romId: String, platformId: String): String?

    @Query("UPDATE roms SET displayPreference = :displayPreference WHERE id = :romId AND platformId = :platformId")
    suspend fun setDisplayPreference(romId: String, platformId: String, displayPreference: String?)

    @Query("SELECT displayPreference FROM roms WHERE id = :romId AND platformId = :platformId")
    suspend fun getDisplayPreference(romId: String, platformId: String): String?

    @Query("UPDATE roms SET parentM3uRomId = NULL WHERE platformId = :platformId")
    suspend fun clearMultiDiscParentsForPlatform(platformId: String)

    @Query("UPDATE roms SET parentM3uRomId = :parentRomId WHERE id = :childRomId AND platformId = :platformId")
    suspend fun setMultiDiscParent(childRomId: String, platformId: String, parentRomId: String)

    @Query("UPDATE roms SET parentM3uRomId = NULL WHERE platformId = :platformId")
    suspend fun clearParentM3uReferences(platformId: String)

    @Query("UPDATE roms SET parentM3uRomId = :parentM3uRomId WHERE id = :id AND platformId = :platformId")
    suspend fun updateParentM3uRomId(id: String, platformId: String, parentM3uRomId: String?)

    /** A null scraped value keeps what the row already holds. */
    @Query("UPDATE roms SET lastScraped = :lastScraped, scrapedTitle = COALESCE(:scrapedTitle, scrapedTitle), scrapedGenre = COALESCE(:scrapedGenre, scrapedGenre), scrapedReleaseDate = COALESCE(:scrapedReleaseDate, scrapedReleaseDate), scrapedPublisher = COALESCE(:scrapedPublisher, scrapedPublisher), scrapedDeveloper = COALESCE(:scrapedDeveloper, scrapedDeveloper), scrapedDescription = COALESCE(:scrapedDescription, scrapedDescription) WHERE id = :romId AND platformId = :platformId")
    suspend fun updateScrapedMetadata(romId: String, platformId: String, lastScraped: Long, scrapedTitle: String?, scrapedGenre: String?, scrapedReleaseDate: String?, scrapedPublisher: String?, scrapedDeveloper: String?, scrapedDescription: String?)

    @Query("UPDATE roms SET lastScraped = NULL, scrapedTitle = NULL, scrapedGenre = NULL, scrapedReleaseDate = NULL, scrapedPublisher = NULL, scrapedDeveloper = NULL, scrapedDescription = NULL WHERE platformId = :platformId")
    suspend fun clearMetadataForPlatform(platformId: String)

    /** User edits of the scrapable fields are stored in the same columns the scraper fills. */
    @Query("UPDATE roms SET scrapedGenre = :userGenre, scrapedReleaseDate = :userReleaseDate, scrapedPublisher = :userPublisher, scrapedDeveloper = :userDeveloper, scrapedDescription = :userDescription WHERE id = :romId AND platformId = :platformId")
    suspend fun updateUserEditedMetadata(romId: String, platformId: String, userGenre: String?, userReleaseDate: String?, userPublisher: String?, userDeveloper: String?, userDescription: String?)

    @Query("UPDATE roms SET customName = :customName, isFavorite = :isFavorite, lastLaunched = :lastLaunched, isHidden = :isHidden, customPlayerUniqueId = :customPlayerUniqueId, scrapedTitle = :scrapedTitle, scrapedGenre = :scrapedGenre, scrapedReleaseDate = :scrapedReleaseDate, scrapedPublisher = :scrapedPublisher, scrapedDeveloper = :scrapedDeveloper, scrapedDescription = :scrapedDescription WHERE id = :romId AND platformId = :platformId")
    suspend fun updateUserMetadata(romId: String, platformId: String, customName: String?, isFavorite: Boolean, lastLaunched: Long?, isHidden: Boolean, customPlayerUniqueId: String?, scrapedTitle: String?, scrapedGenre: String?, scrapedReleaseDate: String?, scrapedPublisher: String?, scrapedDeveloper: String?, scrapedDescription: String?)
}
