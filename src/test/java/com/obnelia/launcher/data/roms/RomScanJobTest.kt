package com.obnelia.launcher.data.roms

import android.app.Application
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.data.PlatformDatabase
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.entities.RomFolder
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.repository.UserCollectionRepository
import com.obnelia.launcher.data.scanning.ScanActivityTracker
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** ROM scanning of a folder tree into the Room database, and what a rescan keeps. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RomScanJobTest : AppTestSupport.DatabaseTest() {
    private val roms = RomRepository(db, app.contentResolver, ScanActivityTracker())
    private val collections = UserCollectionRepository(db)
    private val catalogue = PlatformJsonRepository(app)
    private val library = File(app.filesDir, "Roms")

    private fun put(path: String, text: String = path) =
        File(library, path).apply { parentFile!!.mkdirs(); writeText(text) }

    private suspend fun addPlatform(internalName: String): String {
        val platform = Platform(internalName = internalName, displayName = internalName, colorHex = "#000000", order = 0)
        db.platformDao().insert(platform)
        db.romFolderDao().insertAll(listOf(RomFolder(platformId = platform.id, folderPath = File(library, internalName).absolutePath)))
        return platform.id
    }

    /** One scan as the scan use case runs it: the platform's folders and extensions, sync, disc links. */
    private suspend fun scan(platformId: String): Map<String, RomEntry> {
        val p = db.platformDao().getPlatformWithDetailsById(platformId)!!
        val found = RomScanner(app.contentResolver).scan(
            platformId = platformId,
            folders = p.romFolders,
            extensions = catalogue.getSupportedExtensions(p.platform.internalName),
            includeSubfolders = p.platform.includeSubfolders,
        )
        roms.syncPlatformRoms(platformId, found.map {
            RomEntry(id = "$platformId-${it.id}", platformId = platformId, uri = it.uri, fileName = it.displayName,
                displayName = RomNameCleaner.cleanRomName(it.displayName), sizeBytes = it.sizeBytes, lastModified = it.lastModified)
        })
        roms.linkMultiDiscChildFiles(platformId, app.contentResolver)
        return roms.getAllRomsForPlatformIncludingHidden(platformId).associateBy { it.fileName }
    }

    @Test
    fun platformFolderIsScannedIntoRowsAndRescanFollowsTheFiles() = runBlocking {
        catalogue.initialize()
        put("psx/Saga (USA) (Disc 1).cue", "FILE \"Saga (USA) (Disc 1).bin\" BINARY\n")
        put("psx/Saga (USA) (Disc 1).bin")
        put("psx/Saga (USA) (Disc 2).cue", "FILE \"Saga (USA) (Disc 2).bin\" BINARY\n")
        put("psx/Saga (USA) (Disc 2).bin")
        put("psx/Saga (USA).m3u", "Saga (USA) (Disc 1).cue\r\nSaga (USA) (Disc 2).cue\r\n")
        put("psx/Racing/Rally (Europe) [!].chd")
        put("psx/notes.txt")
        put("psx/.Rally.chd")
        put("psx/__MACOSX/Rally.chd")
        put("snes/Quest.sfc")
        val psx = addPlatform("psx")

        val first = scan(psx)
        assertEquals(
            setOf("Saga (USA) (Disc 1).cue", "Saga (USA) (Disc 1).bin", "Saga (USA) (Disc 2).cue",
                "Saga (USA) (Disc 2).bin", "Saga (USA).m3u", "Rally (Europe) [!].chd"),
            first.keys,
        )
        assertEquals("Rally", first.getValue("Rally (Europe) [!].chd").displayName)
        val m3u = first.getValue("Saga (USA).m3u").id
        assertEquals(m3u, first.getValue("Saga (USA) (Disc 2).cue").parentM3uRomId)
        assertEquals(first.getValue("Saga (USA) (Disc 2).cue").id, first.getValue("Saga (USA) (Disc 2).bin").parentM3uRomId)
        assertNull(first.getValue("Saga (USA).m3u").parentM3uRomId)

        // The user marks a game, then moves it, deletes a disc and adds a game before the rescan.
        val rally = first.getValue("Rally (Europe) [!].chd")
        roms.setFavorite(rally.id, psx, true)
        roms.recordGameLaunch(rally.id, psx)
        val collection = collections.createCollection("Racing")
        collections.addGameToCollection(collection.id, rally.id, psx)
        assertTrue(File(library, "psx/Racing/Rally (Europe) [!].chd").renameTo(File(library, "psx/Rally (Europe) [!].chd")))
        File(library, "psx/Saga (USA) (Disc 2).bin").delete()
        put("psx/Crash (USA).pbp")

        val second = scan(psx)
        assertEquals(setOf("Saga (USA) (Disc 1).cue", "Saga (USA) (Disc 1).bin", "Saga (USA) (Disc 2).cue",
            "Saga (USA).m3u", "Rally (Europe) [!].chd", "Crash (USA).pbp"), second.keys)
        val moved = second.getValue("Rally (Europe) [!].chd")
        assertTrue("a moved file gets a new id", moved.id != rally.id)
        assertTrue(moved.isFavorite)
        assertTrue(moved.lastLaunched != null)
        assertEquals(listOf(moved.id), collections.getCollectionGames(collection.id).map { it.id })
    }

    @Test
    fun scannerSkipsExcludedFilesAndSubfoldersWhenAskedAndListsAFileOnce() = runBlocking {
        put("gba/Zelda (USA).GBA")
        put("gba/Zelda (USA) (Beta).gba")
        put("gba/Zelda (USA).zip")
        put("gba/Thumbs.db")
        put("gba/Hacks/Zelda Hack.gba")
        val folder = File(library, "gba")
        val asPath = RomFolder(platformId = "gba", folderPath = folder.absolutePath)
        val asFileUri = RomFolder(platformId = "gba", folderPath = android.net.Uri.fromFile(folder).toString())

        val found = RomScanner(app.contentResolver).scan(
            platformId = "gba",
            folders = listOf(asPath, asFileUri),
            extensions = listOf(".gba", "ZIP", "db"),
            excludedFilePatterns = listOf("(Beta)"),
            excludedExtensions = setOf(".Zip"),
            includeSubfolders = false,
        )

        assertEquals(listOf("Zelda (USA).GBA"), found.map { it.displayName })
    }

    @Test
    fun rescanMovesUserStateOnlyToAnUnambiguousReplacement() = runBlocking {
        val p = addPlatform("snes")
        fun rom(id: String, name: String, crc: String? = null) =
            RomEntry(id = id, platformId = p, uri = "content://x/$id", fileName = name, displayName = name, sizeBytes = 10, crc32 = crc)
        roms.syncPlatformRoms(p, listOf(rom("a", "A.sfc", crc = "abc12345"), rom("b", "B.sfc")))
        roms.setFavorite("a", p, true)
        roms.setFavorite("b", p, true)

        // "a" comes back renamed with the same CRC; "b" comes back twice under its name.
        val result = roms.syncPlatformRoms(p, listOf(rom("a2", "A (Renamed).sfc", crc = " ABC12345 "), rom("b1", "B.sfc"), rom("b2", "B.sfc")))

        assertEquals(setOf("a2"), result.recoveredRomIds)
        val rows = roms.getAllRomsForPlatformIncludingHidden(p).associate { it.id to it.isFavorite }
        assertEquals(mapOf("a2" to true, "b1" to false, "b2" to false), rows)
    }

    @Test
    fun browsingHidesDiscPartsAndHiddenGamesPutsFavouritesFirstAndOrdersPlays() = runBlocking {
        val p = addPlatform("psx")
        fun rom(id: String, parent: String? = null) =
            RomEntry(id = id, platformId = p, uri = "content://x/$id", fileName = "$id.cue", displayName = id, parentM3uRomId = parent)
        roms.syncPlatformRoms(p, listOf(rom("Alpha"), rom("Beta"), rom("Beta Disc 2", parent = "Beta"), rom("Gamma"), rom("Omega")))
        roms.setGameHidden("Gamma", p, true)
        assertTrue(roms.toggleFavorite("Omega", p))
        roms.recordGameLaunch("Alpha", p)
        Thread.sleep(5)
        roms.recordGameLaunch("Omega", p)

        assertEquals(listOf("Omega", "Alpha", "Beta"),
            roms.getVisibleRomsForPlatformChunk(p, limit = 10, offset = 0, hideDiscParts = true, favoritesFirst = true).map { it.id })
        assertEquals(listOf("Beta", "Beta Disc 2", "Omega"),
            roms.getVisibleRomsForPlatformLastChunk(p, limit = 3, hideDiscParts = false).map { it.id })
        assertEquals(3, roms.countVisibleForPlatform(p, hideDiscParts = true))
        assertEquals(listOf("Omega", "Alpha"), roms.getRecentlyPlayedRoms().map { it.id })
        assertEquals(false, roms.toggleFavorite("Omega", p))
    }

    @Test
    fun upgradeFrom10KeepsFileNamesAndCutsDisplayNamesAtTheLastDot() {
        val version10 = FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration.builder(app).name(null)
            .callback(object : SupportSQLiteOpenHelper.Callback(10) {
                override fun onCreate(db: SupportSQLiteDatabase) = db.execSQL(
                    "CREATE TABLE roms (id TEXT PRIMARY KEY NOT NULL, platformId TEXT NOT NULL, displayName TEXT NOT NULL, coverArtUri TEXT, customName TEXT)")
                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
            }).build())
        val old = version10.writableDatabase
        old.execSQL("INSERT INTO roms (id, platformId, displayName) VALUES ('a', 'snes', 'Game.sfc'), ('b', 'snes', 'Super.Mario.sfc'), ('c', 'snes', 'Zelda')")

        PlatformDatabase.MIGRATION_10_11.migrate(old)

        val rows = old.query("SELECT fileName, displayName FROM roms").use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) to c.getString(1) else null }.toMap()
        }
        version10.close()
        assertEquals(mapOf("Game.sfc" to "Game", "Super.Mario.sfc" to "Super.Mario", "Zelda" to "Zelda"), rows)
    }
}
