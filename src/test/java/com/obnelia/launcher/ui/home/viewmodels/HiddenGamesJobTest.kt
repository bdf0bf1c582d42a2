package com.obnelia.launcher.ui.home.viewmodels

import android.app.Application
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.repository.EmulatorRepository
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.repository.UserCollectionRepository
import com.obnelia.launcher.data.repository.UserPlayerRepository
import com.obnelia.launcher.data.scanning.ScanActivityTracker
import com.obnelia.launcher.events.AppEventBus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Hidden games: a hidden game leaves the platform's list, is listed in the platform editor and is unhidden on save. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HiddenGamesJobTest : AppTestSupport.DatabaseTest() {

    @Test
    fun hiddenGameIsListedInTheEditorAndUnhiddenOnSave() {
        val roms = RomRepository(db, app.contentResolver, ScanActivityTracker())
        val nes = Platform(internalName = "nes", displayName = "NES", colorHex = "#000000", order = 0)
        val catalogue = PlatformJsonRepository(app)
        val editor = EditPlatformViewModel(roms, UserCollectionRepository(db), AppEventBus(), EmulatorRepository(catalogue),
            PlatformRepository(db), catalogue, UserPlayerRepository(db.userPlayerDao()), app.packageManager)
        fun visible() = runBlocking { roms.getRomsForPlatform(nes.id).first().map { it.id } }
        runBlocking {
            db.platformDao().insert(nes)
            roms.syncPlatformRoms(nes.id, listOf("quest", "rally").map {
                RomEntry(id = it, platformId = nes.id, uri = "content://x/$it", fileName = "$it.nes", displayName = it)
            })
            roms.setGameHidden("rally", nes.id, true)
        }
        assertEquals(listOf("quest"), visible())

        editor.startEditing(nes.id)
        AppTestSupport.awaitMain("hidden games listed", 500, 0) { editor.hiddenGames.value.isNotEmpty() }
        assertEquals(listOf("rally"), editor.hiddenGames.value.map { it.id })
        editor.unhideGame(editor.hiddenGames.value.single())
        assertEquals(listOf("rally"), runBlocking { roms.getAllRomsForPlatformIncludingHidden(nes.id) }.filter { it.isHidden }.map { it.id })
        runBlocking { editor.persistUnhides() }

        assertEquals(listOf("quest", "rally"), visible().sorted())
        assertEquals(emptyList<RomEntry>(), editor.hiddenGames.value)
    }
}
