/*
 * Reads and writes user collections and their game membership in Room. Collections come as Flows
 * sorted by display_order, then newest creation, or as one-shot lists. Membership rows in
 * collection_games are joined to the roms table to return full game entries, either by title or in
 * paged chunks. Both levels carry an integer order column that may be empty: MAX queries, a
 * missing-order check and per-row order updates let callers assign and maintain those orders.
 * Deleting a collection removes its membership rows through the cascading foreign key.
 */
package com.obnelia.launcher.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.obnelia.launcher.data.entities.CollectionGame
import com.obnelia.launcher.data.entities.GameReference
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.entities.UserCollection
import kotlinx.coroutines.flow.Flow

@Dao
interface UserCollectionDao {

    // =================================================================
    // Collections
    // =================================================================

    @Query("SELECT * FROM user_collections ORDER BY display_order ASC, created_at DESC")
    fun getAllCollections(): Flow<List<UserCollection>>

    /** One-shot read of all collections without subscribing to the live Flow. */
    @Query("SELECT * FROM user_collections")
    suspend fun getAllCollectionsSync(): List<UserCollection>

    /**
     * is_visible = 1 because SQLite stores Boolean as 0 or 1; ties on display_order put the later
     * created_at first, e.g. created 200 before 100.
     */
    @Query("SELECT * FROM user_collections WHERE is_visible = 1 ORDER BY display_order ASC, created_at DESC")
    fun getVisibleCollections(): Flow<List<UserCollection>>

    /** One-shot read of visible collections in display order. */
    @Query("SELECT * FROM user_collections WHERE is_visible = 1 ORDER BY display_order ASC, created_at DESC")
    suspend fun getVisibleCollectionsSync(): List<UserCollection>

    @Query("SELECT * FROM user_collections WHERE collection_id = :collectionId LIMIT 1")
    suspend fun getCollectionById(collectionId: String): UserCollection?

    @Query("SELECT MAX(display_order) FROM user_collections")
    suspend fun getNextDisplayOrder(): Int?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertCollection(collection: UserCollection)

    @Update
    suspend fun updateCollection(collection: UserCollection)

    @Query("UPDATE user_collections SET name = :name WHERE collection_id = :collectionId")
    suspend fun updateCollectionName(collectionId: String, name: String)

    /**
     * Passing null writes SQL NULL, clearing the cover; the same holds for logo, background and
     * description below.
     */
    @Query("UPDATE user_collections SET cover_uri = :coverUri WHERE collection_id = :collectionId")
    suspend fun updateCollectionCover(collectionId: String, coverUri: String?)

    @Query("UPDATE user_collections SET logo_uri = :logoUri WHERE collection_id = :collectionId")
    suspend fun updateCollectionLogo(collectionId: String, logoUri: String?)

    @Query("UPDATE user_collections SET background_uri = :backgroundUri WHERE collection_id = :collectionId")
    suspend fun updateCollectionBackground(collectionId: String, backgroundUri: String?)

    @Query("UPDATE user_collections SET description = :description WHERE collection_id = :collectionId")
    suspend fun updateCollectionDescription(collectionId: String, description: String?)

    @Query("UPDATE user_collections SET is_visible = :isVisible WHERE collection_id = :collectionId")
    suspend fun updateCollectionVisibility(collectionId: String, isVisible: Boolean)

    /**
     * Sets one collection's position only, so equal values can coexist and fall back to created_at
     * ordering.
     */
    @Query("UPDATE user_collections SET display_order = :order WHERE collection_id = :collectionId")
    suspend fun updateCollectionOrder(collectionId: String, order: Int)

    /**
     * CollectionGame's CASCADE foreign key removes the collection's membership rows with it.
     */
    @Query("DELETE FROM user_collections WHERE collection_id = :collectionId")
    suspend fun deleteCollection(collectionId: String)

    // =================================================================
    // Collection Games (many-to-many)
    // =================================================================

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun addGameToCollection(entry: CollectionGame)

    /**
     * IGNORE skips entries whose collection, rom and platform key already exists and inserts the
     * rest; it does not cover foreign-key failures, so an entry for a missing collection still
     * fails.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun addGamesToCollection(entries: List<CollectionGame>)

    @Query("DELETE FROM collection_games WHERE collection_id = :collectionId AND rom_id = :romId AND platform_id = :platformId")
    suspend fun removeGameFromCollection(collectionId: String, romId: String, platformId: String)

    /**
     * Empties the collection but keeps its user_collections row.
     */
    @Query("DELETE FROM collection_games WHERE collection_id = :collectionId")
    suspend fun removeAllGamesFromCollection(collectionId: String)

    /**
     * Get games in a collection without order sorting (alphabetical) - used to initialize order values.
     */
    @Query("SELECT r.* FROM roms r INNER JOIN collection_games cg ON r.rom_id = cg.rom_id AND r.platform_id = cg.platform_id WHERE cg.collection_id = :collectionId AND r.root_uri = cg.root_uri ORDER BY r.title ASC")
    suspend fun getGamesInCollectionForUserOrder(collectionId: String): List<RomEntry>

    /**
     * Returns the last :limit rows in title order, listed descending. This query has no OFFSET.
     */
    @Query("SELECT r.* FROM roms r INNER JOIN collection_games cg ON r.rom_id = cg.rom_id AND r.platform_id = cg.platform_id WHERE cg.collection_id = :collectionId AND r.root_uri = cg.root_uri ORDER BY r.title DESC LIMIT :limit")
    suspend fun getGamesInCollectionLastChunk(collectionId: String, limit: Int): List<RomEntry>

    /**
     * Pages members in ascending title order, e.g. limit 50 with offset 100 returns the 101st to
     * 150th titles.
     */
    @Query("SELECT r.* FROM roms r INNER JOIN collection_games cg ON r.rom_id = cg.rom_id AND r.platform_id = cg.platform_id WHERE cg.collection_id = :collectionId AND r.root_uri = cg.root_uri ORDER BY r.title ASC LIMIT :limit OFFSET :offset")
    suspend fun getGamesInCollectionChunk(collectionId: String, limit: Int, offset: Int): List<RomEntry>

    /**
     * In ascending order SQLite puts NULL custom_order rows first, before every ordered row.
     */
    @Query("SELECT * FROM collection_games WHERE collection_id = :collectionId ORDER BY custom_order ASC")
    suspend fun getCollectionGameEntries(collectionId: String): List<CollectionGame>

    /**
     * Yields only rom_id and platform_id in title order, which is lighter than loading full
     * RomEntry rows.
     */
    @Query(
        "SELECT r.rom_id, r.platform_id FROM roms r " +
        "JOIN collection_games cg ON r.rom_id = cg.rom_id AND r.platform_id = cg.platform_id AND r.root_uri = cg.root_uri " +
        "WHERE cg.collection_id = :collectionId ORDER BY r.title ASC"
    )
    suspend fun getGameReferencesForOrderInitialization(collectionId: String): List<GameReference>

    /**
     * Returns the current highest custom_order, not the next one; MAX skips NULLs, so an empty
     * collection or one with no orders set gives null.
     */
    @Query("SELECT MAX(custom_order) FROM collection_games WHERE collection_id = :collectionId")
    suspend fun getNextCollectionGameOrder(collectionId: String): Int?

    @Query("UPDATE collection_games SET custom_order = :order WHERE collection_id = :collectionId AND rom_id = :romId AND platform_id = :platformId")
    suspend fun updateGameOrder(collectionId: String, romId: String, platformId: String, order: Int?)

    /**
     * True when any member has no custom_order; an empty collection gives false.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM collection_games WHERE collection_id = :collectionId AND custom_order IS NULL)")
    suspend fun hasCollectionGamesWithMissingOrder(collectionId: String): Boolean

    @Query("SELECT EXISTS(SELECT 1 FROM collection_games WHERE collection_id = :collectionId AND rom_id = :romId AND platform_id = :platformId)")
    suspend fun isGameInCollection(collectionId: String, romId: String, platformId: String): Boolean

    /**
     * Room expands the list into one bind parameter per id; rows come grouped by collection id,
     * with members ordered by custom_order and unset orders first.
     */
    @Query("SELECT c.collection_id, c.name, cg.rom_id, cg.platform_id, cg.custom_order FROM user_collections c INNER JOIN collection_games cg ON c.collection_id = cg.collection_id WHERE c.collection_id IN (:collectionIds) ORDER BY c.collection_id ASC, cg.custom_order ASC")
    suspend fun getCollectionMembershipExports(collectionIds: List<String>): List<CollectionMembershipExport>

    @Query(
        """
        SELECT cg.rom_id AS rom_id, cg.platform_id AS platform_id FROM collection_games cg 
        INNER JOIN user_collections c ON c.collection_id = cg.collection_id WHERE cg.platform_id = :platformId AND cg.rom_id IN (:romIds)
    """,
    )
    /**
     * Returns one row per membership of the listed roms on this platform, so a rom in two
     * collections appears twice and a rom in none is absent.
     */
    suspend fun getCollectionMembershipSnapshotsForRoms(
        platformId: String,
        romIds: List<String>
    ): List<CollectionMembershipSnapshot>

    /**
     * A game in no collection gives an empty list.
     */
    @Query("SELECT c.* FROM user_collections c INNER JOIN collection_games cg ON c.collection_id = cg.collection_id WHERE cg.rom_id = :romId AND cg.platform_id = :platformId ORDER BY c.name ASC")
    suspend fun getCollectionsForGame(romId: String, platformId: String): List<UserCollection>

    /**
     * Counts membership rows, not joined roms, so it can exceed the number of rows the roms joins
     * return.
     */
    @Query("SELECT COUNT(*) FROM collection_games WHERE collection_id = :collectionId")
    suspend fun countGamesInCollection(collectionId: String): Int
}
