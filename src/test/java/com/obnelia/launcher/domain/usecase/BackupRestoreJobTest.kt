package com.obnelia.launcher.domain.usecase

import android.app.Application
import android.net.Uri
import androidx.room.Room
import com.obnelia.launcher.data.PlatformDatabase
import com.obnelia.launcher.data.backup.BackupStorage
import com.obnelia.launcher.data.backup.RestoreMode
import com.obnelia.launcher.data.entities.GameReference
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.preferences.SecondaryScreenPreferences
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repositories.RomRootsRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repositories.SoundSettingsRepository
import com.obnelia.launcher.data.repositories.TestAndroidKeyStore
import com.obnelia.launcher.data.repository.UserCollectionRepository
import com.obnelia.launcher.data.repository.UserPlayerRepository
import com.obnelia.launcher.utils.FileTreeDocumentsProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A library backed up into the assets folder and restored onto a freshly scanned library elsewhere. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackupRestoreJobTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val old = Room.inMemoryDatabaseBuilder(app, PlatformDatabase::class.java).allowMainThreadQueries().build()
    private val fresh = Room.inMemoryDatabaseBuilder(app, PlatformDatabase::class.java).allowMainThreadQueries().build()

    @After
    fun close() {
        old.close()
        fresh.close()
    }

    private suspend fun library(db: PlatformDatabase, rom: RomEntry): Platform {
        val nes = Platform(internalName = "nes", displayName = "NES", colorHex = "#000000", order = 0)
        db.platformDao().insert(nes)
        db.romDao().insertAll(listOf(rom.copy(platformId = nes.id)))
        return nes
    }

    @Test
    fun userDataOfTheLibraryIsExportedAndRestoredOntoMatchingRoms() = runBlocking {
        TestAndroidKeyStore.install()
        val assets = File(app.filesDir, "Assets").apply { mkdirs() }
        val settings = ScrapingSettingsRepository(app)
        val scanned = RomEntry(id = "r1", platformId = "", uri = "content://x/sq", fileName = "Star Quest (USA).nes",
            displayName = "Star Quest", crc32 = "0badf00d", sizeBytes = 40960)
        val nes = library(old, scanned.copy(customName = "Quest", isFavorite = true, lastLaunched = 77L))
        UserPlayerRepository(old.userPlayerDao()).addUserPlayer(nes.id, "NES View", "org.example.nesview", "-d {file.uri}")
        UserCollectionRepository(old).createCollectionWithGames("Shooters", games = listOf(GameReference("r1", nes.id)))
        val storage = BackupStorage(app)

        val exported = ExportBackupUseCase(app, old, RomRootsRepository(app), settings, storage)(FileTreeDocumentsProvider.treeUri(assets).toString())
        val newNes = library(fresh, scanned.copy(id = "r2", uri = "content://y/sq"))
        val imported = ImportBackupUseCase(storage)(Uri.parse((exported as ExportBackupResult.Success).fileInfo.uri))
        val restored = RestoreBackupUseCase(app, fresh, AppSettingsRepository(app), settings, SoundSettingsRepository(app),
            SecondaryScreenPreferences(app))((imported as ImportBackupResult.Success).backup, RestoreMode.Overwrite)

        assertEquals(listOf(exported.fileInfo.name), File(assets, "Backups").list()!!.toList())
        val summary = (restored as RestoreBackupResult.Success).summary
        assertEquals(listOf(1, 0, 1), listOf(summary.matchedCount, summary.unmatchedCount, summary.collectionMembershipMatchedCount))
        val rom = fresh.romDao().getRomById("r2", newNes.id)!!
        assertEquals(listOf<Any?>("Quest", true, 77L), listOf(rom.customName, rom.isFavorite, rom.lastLaunched))
        val player = UserPlayerRepository(fresh.userPlayerDao()).getPlayersForPlatform(newNes.id).single()
        assertEquals(listOf("NES View", "org.example.nesview", "-d {file.uri}"), listOf(player.name, player.emulatorPackage, player.amStartArguments))
        val shooters = UserCollectionRepository(fresh).getVisibleCollectionsSync().single()
        assertEquals("Shooters" to listOf("r2"), shooters.name to fresh.userCollectionDao().getGamesInCollectionForUserOrder(shooters.id).map { it.id })
    }
}
