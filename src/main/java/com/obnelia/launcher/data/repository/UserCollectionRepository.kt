/*
 * Wraps a Room DAO for user-made game collections and their game membership rows, adding
 * transactions, de-duplication and ordering rules on top. A new collection takes a display order
 * one past the value from getNextDisplayOrder, and a game added to a collection takes a
 * customOrder one past the value from getNextCollectionGameOrder. Games are told apart by a
 * platformId:romId key. Every method that adds games first calls
 * ensureCollectionGameOrderInitialized, which renumbers a collection's games when some lack an
 * order and records the collection id in an in-memory set, so later calls skip the DAO check.
 * Deleting a collection or clearing its games removes its id from that set so the next add checks
 * again.
 */
package com.obnelia.launcher.data.repository

import androidx.room.withTransaction
import com.obnelia.launcher.data.PlatformDatabase
import com.obnelia.launcher.data.dao.UserCollectionDao
import com.obnelia.launcher.data.entities.CollectionGame
import com.obnelia.launcher.data.entities.GameReference
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.entities.UserCollection
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow

class UserCollectionRepository(
    private val database: PlatformDatabase
) {
    private val userCollectionDao = database.userCollectionDao()
    /**
     * Ids of collections whose game order has already been checked or renumbered by this instance.
     * It is backed by a ConcurrentHashMap, so adds and removes from different threads don't
     * corrupt it. It lives only in memory, so a new repository instance starts empty and checks
     * each collection once more.
     */
    private val initializedCollectionOrderIds = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    fun getAllCollections(): Flow<List<UserCollection>> {
        return userCollectionDao.getAllCollections()
    }

    suspend fun getAllCollectionsSync(): List<UserCollection> {
        return userCollectionDao.getAllCollectionsSync()
    }

    fun getVisibleCollections(): Flow<List<UserCollection>> {
        return userCollectionDao.getVisibleCollections()
    }

    suspend fun getVisibleCollectionsSync(): List<UserCollection> {
        return userCollectionDao.getVisibleCollectionsSync()
    }

    suspend fun getCollectionById(collectionId: String): UserCollection? {
        return userCollectionDao.getCollectionById(collectionId)
    }

    suspend fun createCollection(
        name: String,
        description: String? = null,
        coverUri: String? = null,
        backgroundUri: String? = null,
        logoUri: String? = null
    ): UserCollection {
        // Reading the order and inserting run in one transaction, so the order value and the new
        // row commit together.
        return database.withTransaction {
            val nextOrder = userCollectionDao.getNextDisplayOrder()
            // The display order is one past the DAO value, and null gives 0. For example, a
            // returned 4 gives displayOrder 5.
            UserCollection(
                name = name,
                description = description,
                coverUri = coverUri,
                backgroundUri = backgroundUri,
                logoUri = logoUri,
                displayOrder = (nextOrder ?: -1) + 1
            ).also { collection ->
                userCollectionDao.insertCollection(collection)
            }
        }
    }

    suspend fun createCollectionWithGames(
        name: String,
        description: String? = null,
        games: List<GameReference>
    ): UserCollection {
        return database.withTransaction {
            val nextOrder = userCollectionDao.getNextDisplayOrder()
            val collection = UserCollection(
                name = name,
                description = description,
                displayOrder = (nextOrder ?: -1) + 1
            )
            userCollectionDao.insertCollection(collection)
            // Duplicates by platform and ROM are dropped, keeping the first occurrence. The
            // customOrder values then follow first-seen order, so [A, B, A] gives A=0 and B=1.
            val uniqueGames = games.distinctBy { game -> game.toStableKey() }
            // An empty or all-duplicate list skips the batch insert, but the collection is still
            // created.
            if (uniqueGames.isNotEmpty()) {
                val collectionGames = uniqueGames.mapIndexed { index, game ->
                    CollectionGame(
                        collectionId = collection.id,
                        romId = game.romId,
                        platformId = game.platformId,
                        customOrder = index
                    )
                }
                userCollectionDao.addGamesToCollection(collectionGames)
            }
            // The returned object is the one that was inserted, so its id matches the collectionId
            // written into the game rows above.
            collection
        }
    }

    suspend fun updateCollection(collection: UserCollection) {
        userCollectionDao.updateCollection(collection)
    }

    suspend fun deleteCollection(collectionId: String) {
        // Runs the same delete and discards the list of affected games.
        deleteCollectionAndGetAffectedGames(collectionId)
    }

    suspend fun deleteCollectionAndGetAffectedGames(collectionId: String): List<GameReference> {
        return database.withTransaction {
            // Member entries are read before the delete so the caller learns which games were in
            // the collection. The list is de-duplicated by platform and ROM.
            val affectedGames = userCollectionDao.getCollectionGameEntries(collectionId)
                .map { it.asGameReference() }
                .distinctBy { it.toStableKey() }
            userCollectionDao.deleteCollection(collectionId)
            // Forgets the order check so that a later collection with this id is checked again.
            initializedCollectionOrderIds.remove(collectionId)
            affectedGames
        }
    }

    suspend fun updateCollectionName(collectionId: String, name: String) {
        userCollectionDao.updateCollectionName(collectionId, name)
    }

    suspend fun updateCollectionDescription(collectionId: String, description: String?) {
        userCollectionDao.updateCollectionDescription(collectionId, description)
    }

    suspend fun updateCollectionCover(collectionId: String, coverUri: String?) {
        userCollectionDao.updateCollectionCover(collectionId, coverUri)
    }

    suspend fun updateCollectionBackground(collectionId: String, backgroundUri: String?) {
        userCollectionDao.updateCollectionBackground(collectionId, backgroundUri)
    }

    suspend fun updateCollectionLogo(collectionId: String, logoUri: String?) {
        userCollectionDao.updateCollectionLogo(collectionId, logoUri)
    }

    suspend fun updateCollectionVisibility(collectionId: String, isVisible: Boolean) {
        userCollectionDao.updateCollectionVisibility(collectionId, isVisible)
    }

    suspend fun reorderCollections(collectionIds: List<String>) {
        database.withTransaction {
            // Each listed id gets its list index as display order. Ids not in the list keep their
            // old value, and one transaction keeps all the updates together.
            collectionIds.forEachIndexed { index, id ->
                userCollectionDao.updateCollectionOrder(id, index)
            }
        }
    }

    suspend fun addGameToCollection(
        collectionId: String,
        romId: String,
        platformId: String
    ) {
        database.withTransaction {
            // Renumbering runs first so that the order appended below is computed after any rows
            // missing an order have been given values.
            ensureCollectionGameOrderInitialized(collectionId)
            if (userCollectionDao.isGameInCollection(collectionId, romId, platformId)) {
                // This returns only from the transaction lambda. A game that is already present is
                // a no-op, so no duplicate row is added.
                return@withTransaction
            }
            val nextOrder = userCollectionDao.getNextCollectionGameOrder(collectionId)
            val collectionGame = CollectionGame(
                collectionId = collectionId,
                romId = romId,
                platformId = platformId,
                customOrder = (nextOrder ?: -1) + 1
            )
            userCollectionDao.addGameToCollection(collectionGame)
        }
    }

    suspend fun removeGameFromCollection(
        collectionId: String,
        romId: String,
        platformId: String
    ) {
        userCollectionDao.removeGameFromCollection(collectionId, romId, platformId)
    }

    /**
     * Applies one game's membership changes across many collections in a single transaction.
     */
    suspend fun applyGameCollectionMembershipDelta(
        romId: String,
        platformId: String,
        addedTo: Set<String>,
        removedFrom: Set<String>
    ) {
        // Returns early so no transaction is opened when there is nothing to change.
        if (addedTo.isEmpty() && removedFrom.isEmpty()) return

        database.withTransaction {
            addedTo.forEach { collectionId ->
                ensureCollectionGameOrderInitialized(collectionId)
                if (!userCollectionDao.isGameInCollection(collectionId, romId, platformId)) {
                    val nextOrder = userCollectionDao.getNextCollectionGameOrder(collectionId)
                    userCollectionDao.addGameToCollection(
                        CollectionGame(
                            collectionId = collectionId,
                            romId = romId,
                            platformId = platformId,
                            customOrder = (nextOrder ?: -1) + 1
                        )
                    )
                }
            }

            // Removals run after the adds, so a collection id found in both sets ends up without
            // the game.
            removedFrom.forEach { collectionId ->
                userCollectionDao.removeGameFromCollection(collectionId, romId, platformId)
            }
        }
    }

    suspend fun isGameInCollection(
        collectionId: String,
        romId: String,
        platformId: String
    ): Boolean {
        return userCollectionDao.isGameInCollection(collectionId, romId, platformId)
    }

    suspend fun getCollectionsForGame(
        romId: String,
        platformId: String
    ): List<UserCollection> {
        return userCollectionDao.getCollectionsForGame(romId, platformId)
    }

    suspend fun addGamesToCollection(
        collectionId: String,
        games: List<GameReference>
    ) {
        // An empty list returns before any transaction or order check.
        if (games.isEmpty()) return
        database.withTransaction {
            ensureCollectionGameOrderInitialized(collectionId)
            // Keys of games already stored in the collection, used so that re-adding an existing
            // game is skipped instead of duplicated.
            val existingKeys = userCollectionDao.getCollectionGameEntries(collectionId)
                .map { it.asGameReference().toStableKey() }
                .toSet()
            val uniqueGames = games.distinctBy { it.toStableKey() }
                .filter { it.toStableKey() !in existingKeys }
            if (uniqueGames.isEmpty()) return@withTransaction

            // The new games get consecutive orders after the current value. For example, 7 with
            // two new games gives 8 and 9, and null gives 0 and 1.
            val startOrder = userCollectionDao.getNextCollectionGameOrder(collectionId)
            val collectionGames = uniqueGames.mapIndexed { index, game ->
                CollectionGame(
                    collectionId = collectionId,
                    romId = game.romId,
                    platformId = game.platformId,
                    customOrder = (startOrder ?: -1) + 1 + index
                )
            }
            userCollectionDao.addGamesToCollection(collectionGames)
        }
    }

    suspend fun reconcileCollectionGames(
        collectionId: String,
        originalGames: List<GameReference>,
        finalGames: List<GameReference>
    ) {
        // The add and remove sets are computed from the caller's two lists, not from the database,
        // before the transaction starts.
        val originalKeys = originalGames.map { it.toStableKey() }.toSet()
        val finalKeys = finalGames.map { it.toStableKey() }.toSet()
        val gamesToAdd = finalGames.filter { it.toStableKey() !in originalKeys }
        val gamesToRemove = originalGames.filter { it.toStableKey() !in finalKeys }

        database.withTransaction {
            ensureCollectionGameOrderInitialized(collectionId)
            if (gamesToAdd.isNotEmpty()) {
                val existingKeys = userCollectionDao.getCollectionGameEntries(collectionId)
                    .map { it.asGameReference().toStableKey() }
                    .toSet()
                // gamesToAdd may still hold duplicates or games already stored, so both are
                // filtered out here.
                val gamesActuallyToAdd = gamesToAdd.distinctBy { it.toStableKey() }
                    .filter { it.toStableKey() !in existingKeys }

                if (gamesActuallyToAdd.isNotEmpty()) {
                    val startOrder = userCollectionDao.getNextCollectionGameOrder(collectionId)
                    val collectionGames = gamesActuallyToAdd.mapIndexed { index, game ->
                        CollectionGame(
                            collectionId = collectionId,
                            romId = game.romId,
                            platformId = game.platformId,
                            customOrder = (startOrder ?: -1) + 1 + index
                        )
                    }
                    userCollectionDao.addGamesToCollection(collectionGames)
                }
            }
            // Only games that were in originalGames and are missing from finalGames are removed.
            // Other stored games are left alone.
            for (game in gamesToRemove) {
                userCollectionDao.removeGameFromCollection(collectionId, game.romId, game.platformId)
            }
            // Every final game is renumbered by its position, overriding the appended orders
            // above, so [C, A] gives C=0 and A=1. Stored games missing from finalGames keep their
            // old order values.
            finalGames.distinctBy { it.toStableKey() }.forEachIndexed { index, game ->
                userCollectionDao.updateGameOrder(collectionId, game.romId, game.platformId, index)
            }
        }
    }

    suspend fun removeAllGamesFromCollection(collectionId: String) {
        // This is not in a transaction. The id is dropped from the checked set so the next add
        // runs the check again.
        userCollectionDao.removeAllGamesFromCollection(collectionId)
        initializedCollectionOrderIds.remove(collectionId)
    }

    /**
     * Every caller here runs this inside withTransaction, so any renumbering commits together with
     * the insert that follows it.
     */
    private suspend fun ensureCollectionGameOrderInitialized(collectionId: String) {
        if (collectionId in initializedCollectionOrderIds) return

        // When no rows lack an order, the id is marked checked without any writes.
        if (!userCollectionDao.hasCollectionGamesWithMissingOrder(collectionId)) {
            initializedCollectionOrderIds.add(collectionId)
            return
        }

        // Rewrites every returned game with orders 0, 1, 2 and so on, in the order the DAO returns
        // them.
        userCollectionDao.getGameReferencesForOrderInitialization(collectionId)
            .forEachIndexed { index, game ->
                userCollectionDao.updateGameOrder(collectionId, game.romId, game.platformId, index)
            }
        initializedCollectionOrderIds.add(collectionId)
    }

    suspend fun getGamesInCollectionChunk(collectionId: String, limit: Int, offset: Int): List<RomEntry> {
        return userCollectionDao.getGamesInCollectionChunk(collectionId, limit, offset)
    }

    suspend fun getGamesInCollectionForUserOrder(collectionId: String): List<RomEntry> {
        return userCollectionDao.getGamesInCollectionForUserOrder(collectionId)
    }

    suspend fun reorderGamesInCollection(collectionId: String, games: List<GameReference>) {
        database.withTransaction {
            // Each listed game gets its index as order, and unlisted games keep theirs. The list
            // is used as given, with no de-duplication.
            games.forEachIndexed { index, game ->
                userCollectionDao.updateGameOrder(collectionId, game.romId, game.platformId, index)
            }
        }
    }

    suspend fun getGamesInCollectionLastChunk(collectionId: String, limit: Int): List<RomEntry> {
        return userCollectionDao.getGamesInCollectionLastChunk(collectionId, limit).reversed()
    }

    suspend fun countGamesInCollection(collectionId: String): Int {
        return userCollectionDao.countGamesInCollection(collectionId)
    }

    suspend fun getCollectionGameCount(collectionId: String): Int {
        // Same result as countGamesInCollection.
        return countGamesInCollection(collectionId)
    }

    suspend fun getCollectionGamesPreview(collectionId: String, limit: Int = 5): List<RomEntry> {
        // Returns the first limit games from offset 0, five by default.
        return getGamesInCollectionChunk(collectionId, limit, 0)
    }

    suspend fun getCollectionGames(collectionId: String): List<RomEntry> {
        // The count is read first so that a single chunk covers every game. A count of zero
        // returns an empty list without a second query.
        val totalCount = countGamesInCollection(collectionId)
        if (totalCount == 0) return emptyList()
        return getGamesInCollectionChunk(collectionId, totalCount, 0)
    }

    private fun CollectionGame.asGameReference(): GameReference {
        return GameReference(
            romId = romId,
            platformId = platformId
        )
    }

    /**
     * Builds a key such as "snes:42" from platformId "snes" and romId "42". Every de-duplication
     * and set comparison in this class uses it.
     */
    private fun GameReference.toStableKey(): String {
        return "$platformId:$romId"
    }
}
