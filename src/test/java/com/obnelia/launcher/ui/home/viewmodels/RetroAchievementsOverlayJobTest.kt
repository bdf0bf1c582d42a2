package com.obnelia.launcher.ui.home.viewmodels

import android.net.Uri
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.AppTestSupport.idle
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.repositories.TestAndroidKeyStore
import com.obnelia.launcher.ui.home.retroachievements.RetroAchievementsUiState
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowChoreographer

/** The game achievements overlay of a library game: matched, synced from the replacement server, summed up. */
@RunWith(RobolectricTestRunner::class)
class RetroAchievementsOverlayJobTest {
    companion object {
        @BeforeClass @JvmStatic
        fun keyStore() = TestAndroidKeyStore.install()
    }

    private val server = AppTestSupport.startStubServer()

    init {
        ShadowChoreographer.setPaused(true)
        AppTestSupport.freshFrames()
    }

    @After
    fun stop() {
        AppTestSupport.closeDatabase()
        AppTestSupport.stopStubServer(server)
    }

    @Test
    fun overlayOfALibraryGameShowsItsAchievementsAndTheUsersProgress() {
        val app = RuntimeEnvironment.getApplication()
        val db = AppTestSupport.database()
        val nes = Platform(internalName = "nes", displayName = "NES", colorHex = "#000000", order = 0)
        val file = File(app.filesDir, "Star Quest (USA).nes").apply {
            writeBytes(byteArrayOf(0x4E, 0x45, 0x53, 0x1A) + ByteArray(12) + server.romBytes("Star Quest"))
        }
        runBlocking {
            db.platformDao().insert(nes)
            db.romDao().insertAll(listOf(RomEntry(id = "quest", platformId = nes.id, uri = Uri.fromFile(file).toString(),
                fileName = file.name, displayName = "Star Quest", sizeBytes = file.length())))
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle(1000) }.get()
        main.settingsViewModel.setRetroAchievementsUsername("tester")
        main.settingsViewModel.setRetroAchievementsApiKey("ra-test-key")
        idle(500)

        val overlay = main.retroAchievementsOverlayViewModel
        overlay.openGameAchievementsOverlay("quest", nes.id, "Star Quest")
        val loaded = AppTestSupport.await {
            overlay.gameAchievementsOverlayState.value?.achievements as? RetroAchievementsUiState.Loaded
        }

        val header = loaded.header
        assertEquals(listOf(101, 1, 1, 2, 5, 30), listOf(header.raGameId, header.earned, header.earnedHardcore, header.total, header.pointsEarned, header.pointsTotal))
        assertEquals("Lift Off" to true, header.latestUnlock!!.title to header.latestUnlock!!.hardcore)
        assertEquals(listOf("Lift Off", "Home Again"), loaded.achievements.map { it.title })
    }
}
