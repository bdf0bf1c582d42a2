/*
 * Room data-access object for a local cache of consoles, a per-console hash index, game and
 * achievement catalogs, per-user unlock dates, ROM-to-game links and compatible sets. Most members
 * are single SQL statements. A few open methods chain them into replace, seed and wipe sequences.
 * Unlock dates are written either by blind REPLACE (persistGameCatalogAndProgress) or by an
 * insert-if-absent followed by a date merge (seedUnlockRows). Progress reads join ra_links or
 * ra_compatible_sets to ra_user_achievements so each ROM can be mapped to its unlock rows.
 */
package com.obnelia.launcher.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.obnelia.launcher.data.entities.RaAchievement
import com.obnelia.launcher.data.entities.RaCompatibleSetEntry
import com.obnelia.launcher.data.entities.RaConsole
import com.obnelia.launcher.data.entities.RaGameCache
import com.obnelia.launcher.data.entities.RaHashIndexEntry
import com.obnelia.launcher.data.entities.RaLinkEntry
import com.obnelia.launcher.data.entities.RaUserAchievement
import kotlinx.coroutines.flow.Flow

/**
 * The class is abstract so Room can generate the query bodies, while the open methods here are
 * concrete sequences that the generated subclass inherits unchanged.
 */
@Dao
abstract class RetroAchievementsDao {

    // Consoles
    @Query("SELECT * FROM ra_consoles")
    abstract suspend fun getAllConsoles(): List<RaConsole>

    /**
     * REPLACE removes any existing row that has the same key before inserting, so every column of
     * a re-sent console is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun upsertConsoles(consoles: List<RaConsole>)

    /**
     * Deletes every console row with no filter.
     */
    @Query("DELETE FROM ra_consoles")
    abstract suspend fun clearAllConsolesUnsafe()

    // Hash index
    @Query("SELECT * FROM ra_hash_index WHERE hash = :hash AND raConsoleId = :consoleId LIMIT 1")
    abstract suspend fun findByHash(consoleId: Int, hash: String): RaHashIndexEntry?

    @Query("SELECT * FROM ra_hash_index WHERE hash = :hash AND raConsoleId = :consoleId ORDER BY isMainSet DESC, id ASC")
    abstract suspend fun findAllByHash(consoleId: Int, hash: String): List<RaHashIndexEntry>

    /**
     * Existing rows with the same key are fully replaced, including lastCheckedAt.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun upsertHashIndexRows(rows: List<RaHashIndexEntry>)

    /**
     * Counts the console's rows checked before since, so 0 means either every row is at least that
     * recent or the console has no rows; getHashIndexRowCount tells the two cases apart.
     */
    @Query("SELECT COUNT(*) FROM ra_hash_index WHERE lastCheckedAt < :since AND raConsoleId = :consoleId")
    abstract suspend fun hashIndexFreshness(consoleId: Int, since: Long): Int

    @Query("SELECT COUNT(*) FROM ra_hash_index WHERE raConsoleId = :consoleId")
    abstract suspend fun getHashIndexRowCount(consoleId: Int): Int

    @Query("DELETE FROM ra_hash_index WHERE raConsoleId = :consoleId")
    abstract suspend fun clearHashIndexForConsole(consoleId: Int)

    /**
     * The delete and insert share one transaction, so a failed insert rolls back the delete; an
     * empty rows list leaves the console's index empty.
     */
    @Transaction
    open suspend fun replaceHashIndexForConsole(consoleId: Int, rows: List<RaHashIndexEntry>) {
        clearHashIndexForConsole(consoleId)
        // Rows are not checked against consoleId, so rows carrying another console id are inserted
        // or replaced as well.
        if (rows.isNotEmpty()) upsertHashIndexRows(rows)
    }
    @Query("DELETE FROM ra_hash_index")
    abstract suspend fun clearAllHashIndexUnsafe()

    /**
     * The list holds at most one entry because of LIMIT 1, and it is empty when no title matches.
     */
    @Query("SELECT * FROM ra_hash_index WHERE normalizedTitle = :normalizedTitle AND raConsoleId = :consoleId LIMIT 1")
    abstract suspend fun findByNormalizedTitle(consoleId: Int, normalizedTitle: String): List<RaHashIndexEntry>

    @Query(
        """
        SELECT * FROM ra_hash_index
        WHERE raConsoleId = :consoleId
        AND (
          normalizedTitle = :normalizedTitle
          OR normalizedTitle LIKE :baseTitleSubsetPattern
        )
        ORDER BY title COLLATE NOCASE ASC
        LIMIT 120
        """,
    )
    /**
     * baseTitleSubsetPattern goes to LIKE as given, so the caller supplies the wildcards; for
     * example, "mario%" matches "mario" and "mario 2". The result is capped at 120 rows, sorted by
     * title ignoring case.
     */
    abstract suspend fun findCompatibleByTitle(
        consoleId: Int,
        normalizedTitle: String,
        baseTitleSubsetPattern: String,
    ): List<RaHashIndexEntry>

    // Game cache
    @Query("SELECT * FROM ra_games_cache WHERE raGameId = :raGameId")
    abstract suspend fun getGameCache(raGameId: Int): RaGameCache?

    @Query("SELECT * FROM ra_games_cache WHERE raGameId IN (:raGameIds)")
    abstract suspend fun getGameCachesForIds(raGameIds: List<Int>): List<RaGameCache>

    /**
     * Replaces the whole cached row for the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun upsertGameCache(game: RaGameCache)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun upsertGameCaches(games: List<RaGameCache>)

    @Query("DELETE FROM ra_games_cache")
    abstract suspend fun clearAllGameCacheUnsafe()

    // Achievements
    @Query("SELECT * FROM ra_achievements WHERE raGameId = :raGameId ORDER BY displayOrder")
    abstract suspend fun getAchievementsForGame(raGameId: Int): List<RaAchievement>

    /**
     * Achievement rows with an existing key are overwritten completely.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun upsertAchievements(achievements: List<RaAchievement>)

    /**
     * Used before re-inserting a game's achievements, so ones no longer sent are removed.
     */
    @Query("DELETE FROM ra_achievements WHERE raGameId = :raGameId")
    abstract suspend fun deleteAchievementsForGame(raGameId: Int)

    @Query("DELETE FROM ra_achievements")
    abstract suspend fun clearAllAchievementsUnsafe()

    /**
     * IGNORE : n'écrase jamais les succès déjà enregistrés.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertAchievementsIfAbsent(achievements: List<RaAchievement>)

    /** Amorce les lignes de déblocage ; jamais de REPLACE aveugle. */
    open suspend fun seedUnlockRows(
        achievements: List<RaAchievement>,
        userAchievements: List<RaUserAchievement>,
    ) {
        // IGNORE keeps any achievement row already stored, so seeding never overwrites fresher
        // catalog data.
        if (achievements.isNotEmpty()) insertAchievementsIfAbsent(achievements)
        // With no unlock rows there is nothing to insert or merge.
        if (userAchievements.isEmpty()) return

        // Inserts only unlock rows whose key is new, leaving existing rows and their dates
        // untouched.
        insertUserAchievementsIfAbsent(userAchievements)
        // Each seeded row's dates are then merged into stored rows. For example, stored softcore
        // 100 and hardcore null, merged with seeded softcore null and hardcore 200, ends as 100
        // and 200.
        userAchievements.forEach {
            mergeSeededUnlockDates(
                raAchievementId = it.raAchievementId,
                dateEarnedSoftcore = it.dateEarnedSoftcore,
                dateEarnedHardcore = it.dateEarnedHardcore,
            )
        }
    }

    // User progress
    @Query("SELECT a.raAchievementId, a.title, a.description, a.badgeUrl, a.badgeLockedUrl, a.measuredProgress, a.measuredMax, a.points, a.displayOrder, ua.dateEarnedSoftcore, ua.dateEarnedHardcore FROM ra_achievements a LEFT JOIN ra_user_achievements ua ON a.raAchievementId = ua.raAchievementId AND ua.raGameId = :raGameId WHERE a.raGameId = :raGameId ORDER BY a.displayOrder")
    abstract fun observeProgress(raGameId: Int): Flow<List<RaProgressRow>>

    @Query(
        """
        SELECT raGameId AS raGameId, COUNT(*) AS unlockedCount
        FROM ra_user_achievements
        WHERE raGameId IN (:raGameIds)
          AND (dateEarnedSoftcore IS NOT NULL OR dateEarnedHardcore IS NOT NULL)
        GROUP BY raGameId
        """,
    )
    /**
     * Counts rows with either date set, per game. Games with no unlocks do not appear in the
     * result, so callers must treat a missing id as zero.
     */
    abstract suspend fun getUnlockedCountsForGames(raGameIds: List<Int>): List<RaGameUnlockCountRow>

    @Query(
        """
        SELECT a.raAchievementId AS raAchievementId, a.title AS title, a.badgeUrl AS badgeUrl,
               ua.dateEarnedSoftcore AS dateEarnedSoftcore, ua.dateEarnedHardcore AS dateEarnedHardcore
        FROM ra_user_achievements ua
        INNER JOIN ra_achievements a ON ua.raAchievementId = a.raAchievementId
        WHERE ua.raGameId = :raGameId
          AND (ua.dateEarnedSoftcore IS NOT NULL OR ua.dateEarnedHardcore IS NOT NULL)
        ORDER BY COALESCE(ua.dateEarnedHardcore, ua.dateEarnedSoftcore) DESC
        LIMIT 1
        """,
    )
    /**
     * Sorts by the hardcore date when present, otherwise the softcore date, and returns the
     * newest. Returns null when the game has no unlock.
     */
    abstract suspend fun getLatestUnlockedAchievement(raGameId: Int): RaLatestUnlockRow?

    @Query("""
        SELECT ua.raGameId AS raGameId, a.title AS achievementTitle, ua.dateEarnedHardcore AS dateEarnedHardcore
        FROM ra_user_achievements ua
        INNER JOIN ra_achievements a ON ua.raAchievementId = a.raAchievementId
        WHERE ua.raGameId IN (:raGameIds)
          AND ua.dateEarnedHardcore IS NOT NULL
        GROUP BY ua.raGameId
        HAVING ua.dateEarnedHardcore = MAX(ua.dateEarnedHardcore)
    """)
    /**
     * Only hardcore unlocks are considered. Under SQLite's rule for bare columns beside MAX, title
     * comes from the row holding the latest date, giving at most one row per game.
     */
    abstract suspend fun getUnlockedAchievementsForGames(raGameIds: List<Int>): List<RaLatestUnlockForGameRow>

    /**
     * Replaces whole unlock rows, so a null date sent here erases a stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun upsertUserAchievements(achievements: List<RaUserAchievement>)

    /**
     * Rows whose key already exists are skipped silently.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertUserAchievementsIfAbsent(achievements: List<RaUserAchievement>)

    @Query(
        """
        UPDATE ra_user_achievements
        SET dateEarnedSoftcore = COALESCE(:dateEarnedSoftcore, dateEarnedSoftcore),
            dateEarnedHardcore = COALESCE(:dateEarnedHardcore, dateEarnedHardcore)
        WHERE raAchievementId = :raAchievementId
          AND raUserId = -1
        """,
    )
    /**
     * COALESCE keeps the stored date when the argument is null and overwrites it otherwise. The
     * update matches on achievement id and raUserId -1 only, not on game.
     */
    abstract suspend fun mergeSeededUnlockDates(
        raAchievementId: Int,
        dateEarnedSoftcore: Long?,
        dateEarnedHardcore: Long?,
    )

    @Query(
        """
        SELECT l.romId AS romId,
               l.platformId AS platformId,
               ua.raAchievementId AS raAchievementId,
               ua.dateEarnedSoftcore AS dateEarnedSoftcore,
               ua.dateEarnedHardcore AS dateEarnedHardcore
        FROM ra_links l
        LEFT JOIN ra_user_achievements ua
          ON ua.raGameId = l.raGameId
        WHERE l.platformId = :platformId
        """,
    )
    /**
     * Because of the LEFT JOIN, each link yields one row per unlock row of its game, or one row
     * with null achievement fields when there are none. Links are included whether enabled or not.
     */
    abstract suspend fun getProgressSnapshotsForPlatform(platformId: String): List<RaProgressSnapshotRow>

    @Query(
        """
        SELECT l.romId AS romId,
               l.platformId AS platformId,
               ua.raAchievementId AS raAchievementId,
               ua.dateEarnedSoftcore AS dateEarnedSoftcore,
               ua.dateEarnedHardcore AS dateEarnedHardcore
        FROM ra_links l
        LEFT JOIN ra_user_achievements ua
          ON ua.raGameId = l.raGameId
        WHERE l.romId IN (:romIds)
        """,
    )
    /**
     * Same shape as the platform query, but it selects by ROM id across every platform.
     */
    abstract suspend fun getProgressSnapshotsForRomIds(
        romIds: List<String>,
    ): List<RaProgressSnapshotRow>

    /** Candidats pour la liaison manuelle. */
    @Query(
        """
        SELECT romId AS romId, platformId AS platformId, lastKnownTitle AS title, lastKnownHash AS hash
        FROM ra_links
        WHERE raConsoleId = :consoleId AND isEnabled = 1
        ORDER BY lastKnownTitle COLLATE NOCASE ASC
        LIMIT 800
        """,
    )
    /**
     * Only enabled links for the console are returned, capped at 800 and sorted case-insensitively
     * by stored title.
     */
    abstract suspend fun getManualLinkCandidates(consoleId: Int): List<RaManualLinkCandidateRow>

    @Query(
        """
        SELECT cs.romId AS romId,
               cs.platformId AS platformId,
               ua.raAchievementId AS raAchievementId,
               ua.dateEarnedSoftcore AS dateEarnedSoftcore,
               ua.dateEarnedHardcore AS dateEarnedHardcore
        FROM ra_compatible_sets cs
        LEFT JOIN ra_user_achievements ua
          ON ua.raGameId = cs.raGameId
        WHERE cs.romId IN (:romIds)
        """,
    )
    /**
     * Same row shape as the link-based snapshots, but joined through compatible sets, so one ROM
     * can yield rows for several games.
     */
    abstract suspend fun getCompatibleProgressSnapshotsForRomIds(romIds: List<String>): List<RaProgressSnapshotRow>

    @Query("SELECT * FROM ra_links WHERE raGameId = :raGameId")
    abstract suspend fun getLinksForGameId(raGameId: Int): List<RaLinkEntry>

    /**
     * Counts distinct ROM ids, so one ROM linked on two platforms counts once.
     */
    @Query("SELECT COUNT(DISTINCT romId) FROM ra_links WHERE isEnabled = 1")
    abstract suspend fun countLinkedGames(): Int

    /**
     * Removes only rows with raUserId -1, the same rows that mergeSeededUnlockDates updates.
     */
    @Query("DELETE FROM ra_user_achievements WHERE raUserId = -1")
    abstract suspend fun clearAllCachedUserProgress()

    @Query("DELETE FROM ra_user_achievements")
    abstract suspend fun clearAllUserAchievementsRows()

    @Query("DELETE FROM ra_user_achievements WHERE raGameId = :raGameId")
    abstract suspend fun clearUserAchievementsForGame(raGameId: Int)

    /**
     * Runs two separate deletes with no enclosing transaction.
     */
    open suspend fun clearAllUserAchievements() {
        clearAllUserAchievementsRows()
        clearAllCachedUserProgress()
    }

    // Links
    @Query("SELECT * FROM ra_links WHERE romId = :romId AND platformId = :platformId")
    abstract suspend fun getLink(romId: String, platformId: String): RaLinkEntry?

    @Query("SELECT * FROM ra_links WHERE romId IN (:romIds)")
    abstract suspend fun getLinksForRomIds(romIds: List<String>): List<RaLinkEntry>

    /**
     * REPLACE overwrites the whole link row, including selectedRaGameId and displayMode.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun upsertLink(link: RaLinkEntry)

    /**
     * A game linked from several enabled ROMs yields one hint row per link.
     */
    @Query("SELECT raGameId AS raGameId, lastKnownTitle AS title FROM ra_links WHERE isEnabled = 1 AND raGameId IN (:raGameIds)")
    abstract suspend fun getTitleHintsForRaGameIds(raGameIds: List<Int>): List<RaGameTitleHintRow>

    /**
     * All steps share one transaction, so readers never see the cache updated while the game's
     * achievements are still deleted.
     */
    @Transaction
    open suspend fun persistGameCatalogAndProgress(
        gameCache: RaGameCache,
        achievements: List<RaAchievement>,
        userAchievements: List<RaUserAchievement>,
    ) {
        upsertGameCache(gameCache)
        // Deleting before inserting drops achievements absent from the new list. Unlock rows are
        // not deleted, so rows absent from userAchievements stay stored.
        deleteAchievementsForGame(gameCache.raGameId)
        if (achievements.isNotEmpty()) {
            upsertAchievements(achievements)
        }
        if (userAchievements.isNotEmpty()) {
            upsertUserAchievements(userAchievements)
        }
    }

    @Query(
        """
        UPDATE ra_links
        SET selectedRaGameId = :selectedRaGameId,
            displayMode = :displayMode
        WHERE romId = :romId
          AND platformId = :platformId
        """,
    )
    /**
     * Changes only these two columns. It does nothing when no link matches, and a null
     * selectedRaGameId is stored as NULL.
     */
    abstract suspend fun updateLinkSetPreference(
        romId: String,
        platformId: String,
        selectedRaGameId: Int?,
        displayMode: String,
    )

    /**
     * Compatible sets for one ROM on one platform, sorted by game title ignoring case.
     */
    @Query("SELECT * FROM ra_compatible_sets WHERE romId = :romId AND platformId = :platformId ORDER BY gameTitle COLLATE NOCASE ASC")
    abstract suspend fun getCompatibleSetsForRom(romId: String, platformId: String): List<RaCompatibleSetEntry>

    @Query("SELECT * FROM ra_compatible_sets WHERE romId IN (:romIds)")
    abstract suspend fun getCompatibleSetsForRomIds(romIds: List<String>): List<RaCompatibleSetEntry>

    @Query("DELETE FROM ra_compatible_sets WHERE romId = :romId AND platformId = :platformId")
    abstract suspend fun clearCompatibleSetsForRom(romId: String, platformId: String)

    @Query("DELETE FROM ra_compatible_sets")
    abstract suspend fun clearAllCompatibleSetsUnsafe()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun upsertCompatibleSets(rows: List<RaCompatibleSetEntry>)

    /**
     * Clears the ROM's sets on that platform and then inserts rows. An empty list leaves the ROM
     * with no compatible sets.
     */
    open suspend fun replaceCompatibleSetsForRom(
        romId: String,
        platformId: String,
        rows: List<RaCompatibleSetEntry>,
    ) {
        clearCompatibleSetsForRom(romId, platformId)
        if (rows.isNotEmpty()) {
            upsertCompatibleSets(rows)
        }
    }

    @Query("DELETE FROM ra_links WHERE romId = :romId AND platformId = :platformId")
    abstract suspend fun deleteLink(romId: String, platformId: String)

    /**
     * Deletes only links whose confidence is 0; links with any other confidence value are kept.
     */
    @Query("DELETE FROM ra_links WHERE raLinkConfidence = 0")
    abstract suspend fun clearAutoLinks()

    /** Supprime toutes les lignes `ra_links`. */
    @Query("DELETE FROM ra_links")
    abstract suspend fun clearAllLinksUnsafe()

    /**
     * Wipes every table this DAO writes, one statement at a time, starting with unlock rows and
     * ending with consoles, without an enclosing transaction.
     */
    open suspend fun clearAllRaData() {
        clearAllUserAchievements()
        clearAllLinksUnsafe()
        clearAllCompatibleSetsUnsafe()
        clearAllAchievementsUnsafe()
        clearAllGameCacheUnsafe()
        clearAllHashIndexUnsafe()
        clearAllConsolesUnsafe()
    }
}
