package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.data.PlatformDatabase
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType
import com.obnelia.launcher.ui.home.gameoptions.mediascrape.GameMediaProviderStatus
import com.obnelia.launcher.utils.FileTreeDocumentsProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The game options' media scrape picker: a search by another title lists the replacement server's covers, and the one picked becomes the game's cover. */
@RunWith(RobolectricTestRunner::class)
class GameMediaScrapeJobTest : AppTestSupport.ServerAppTest() {
    private fun awaitMain(done: () -> Boolean) = AppTestSupport.awaitMain("the game options' state", 3000, 0, done = done)

    @Test
    fun coverPickedFromASearchBecomesTheGamesCover() {
        val app = RuntimeEnvironment.getApplication()
        val assets = File(app.filesDir, "Assets").apply { mkdirs() }
        val db = PlatformDatabase.getDatabase(app)
        val vm = Robolectric.buildActivity(MainActivity::class.java).setup().get().gameOptionsViewModel
        vm.scrapingSettingsRepository.setAssetsBasePath(FileTreeDocumentsProvider.treeUri(assets).toString())
        vm.scrapingSettingsRepository.setApiKey("steamgriddb", "sgdb-test-key")
        val nes = Platform(internalName = "nes", displayName = "NES", colorHex = "#000000", order = 0)
        runBlocking {
            db.platformDao().insert(nes)
            db.romDao().insertAll(listOf(RomEntry(id = "sq", platformId = nes.id, uri = "content://x/sq1.nes", fileName = "sq1.nes", displayName = "sq1")))
        }
        vm.openGameOptions("sq", nes.id, nes.id, null)
        awaitMain { vm.gameOptionsState.value != null }

        vm.openGameMediaScrape(MediaPickerType.COVER)
        fun settled() = vm.gameMediaScrapeState.value.providerFetches.none { it.status == GameMediaProviderStatus.LOADING }
        awaitMain(::settled)
        assertEquals(emptyList<Any>(), vm.gameMediaScrapeState.value.rows)
        vm.submitGameMediaScrapeSearchQuery("Star Quest")
        awaitMain { settled() && vm.gameMediaScrapeState.value.rows.isNotEmpty() }
        val picked = vm.gameMediaScrapeState.value.rows.first { it.providerId == "steamgriddb" }.items.first()
        assertEquals(600 to 900, picked.width to picked.height)

        vm.applyGameMediaScrape(picked.url, MediaPickerType.COVER)
        awaitMain { !vm.gameMediaScrapeState.value.isOpen }

        val cover = runBlocking { db.gameMediaDao().getMediaByType("sq", nes.id, MediaType.COVER).single() }
        assertEquals(listOf<Any?>("SteamGridDB", true), listOf(cover.providerName, cover.isActive))
        assertEquals(listOf("sq1.png"), File(assets, "media/nes/covers").list()!!.toList())
        assertEquals(cover.uri, vm.gameOptionsState.value!!.game.effectiveCoverUri!!.substringBefore("?ts="))
    }
}
