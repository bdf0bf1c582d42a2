package com.obnelia.launcher.data.repository

import android.app.Application
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.data.entities.CollectionGame
import com.obnelia.launcher.data.entities.GameReference
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.RomEntry
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** User collections kept in Room: create, fill, order, remove. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserCollectionJobTest : AppTestSupport.DatabaseTest() {
    private val collections = UserCollectionRepository(db)
    private val roms = RomRepository(db, app.contentResolver, com.obnelia.launcher.data.scanning.ScanActivityTracker())
    private val platform = Platform(internalName = "snes", displayName = "SNES", colorHex = "#000000", order = 0)

    private fun game(id: String) = GameReference(romId = id, platformId = platform.id)

    private fun addRoms(vararg ids: String) = runBlocking {
        db.platformDao().insert(platform)
        roms.syncPlatformRoms(platform.id, ids.map {
            RomEntry(id = it, platformId = platform.id, uri = "content://x/$it", fileName = "$it.sfc", displayName = it)
        })
    }

    private suspend fun gamesIn(collectionId: String) = collections.getGamesInCollectionForUserOrder(collectionId).map { it.id }

    @Test
    fun collectionsAreCreatedFilledReorderedAndDeleted() = runBlocking {
        addRoms("mario", "zelda", "metroid")
        val rpg = collections.createCollection("RPG")
        val action = collections.createCollectionWithGames("Action", games = listOf(game("metroid"), game("mario"), game("metroid")))
        collections.addGamesToCollection(rpg.id, listOf(game("zelda"), game("mario"), game("zelda")))
        collections.addGameToCollection(rpg.id, "zelda", platform.id)
        collections.reorderCollections(listOf(action.id, rpg.id))

        assertEquals(listOf("Action", "RPG"), collections.getVisibleCollectionsSync().map { it.name })
        assertEquals(listOf("metroid", "mario"), gamesIn(action.id))
        assertEquals(listOf("zelda", "mario"), gamesIn(rpg.id))
        assertEquals(setOf("RPG", "Action"), collections.getCollectionsForGame("mario", platform.id).map { it.name }.toSet())

        collections.removeGameFromCollection(rpg.id, "zelda", platform.id)
        assertEquals(listOf(game("metroid"), game("mario")), collections.deleteCollectionAndGetAffectedGames(action.id))
        assertEquals(listOf("RPG"), collections.getVisibleCollectionsSync().map { it.name })
        assertEquals(listOf("mario"), gamesIn(rpg.id))
        assertEquals(3, roms.countAll())
    }

    @Test
    fun unorderedRowsAreNumberedBeforeAnAppendAndEditsRenumberTheFinalList() = runBlocking {
        addRoms("a", "b", "c", "d")
        val mixed = collections.createCollection("Imported")
        // Rows restored without an order, as older versions stored them.
        db.userCollectionDao().addGamesToCollection(listOf(CollectionGame(mixed.id, "a", platform.id), CollectionGame(mixed.id, "b", platform.id)))
        collections.addGameToCollection(mixed.id, "c", platform.id)
        assertEquals(listOf("a", "b", "c"), gamesIn(mixed.id))

        collections.reconcileCollectionGames(mixed.id, listOf(game("a"), game("b"), game("c")), listOf(game("d"), game("c"), game("a")))
        assertEquals(listOf("d", "c", "a"), gamesIn(mixed.id))

        // A game removed from the library leaves its collections.
        roms.syncPlatformRoms(platform.id, listOf("a", "b", "c").map {
            RomEntry(id = it, platformId = platform.id, uri = "content://x/$it", fileName = "$it.sfc", displayName = it)
        })
        assertEquals(listOf("c", "a"), gamesIn(mixed.id))
    }
}
