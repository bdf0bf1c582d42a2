package com.obnelia.launcher.ui.home.strategies

import android.content.Intent
import android.net.Uri
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.repositories.SetupRepository
import com.obnelia.launcher.data.repositories.TestAndroidKeyStore
import com.obnelia.launcher.managers.OnboardingPhase
import com.obnelia.launcher.ui.home.ExternalNavRequests
import com.obnelia.launcher.ui.home.GameViewMode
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
import stubserver.StubServer

/** The carousel's focused card sums up its game's RetroAchievements progress, synced from the replacement server. */
@RunWith(RobolectricTestRunner::class)
class CarouselAchievementsJobTest {
    companion object {
        @BeforeClass @JvmStatic
        fun keyStore() = TestAndroidKeyStore.install()
    }

    private val server = StubServer(0).apply { start(); systemProperties().forEach(System::setProperty) }

    init {
        ShadowChoreographer.setPaused(true)
        AppTestSupport.freshFrames()
    }

    @After
    fun stop() {
        AppTestSupport.closeDatabase()
        server.systemProperties().keys.forEach(System::clearProperty)
        server.stop()
    }

    @Test
    fun theFocusedCarouselCardShowsItsGamesAchievementProgress() {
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
        SetupRepository(app).setOnboardingPhase(OnboardingPhase.Complete)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { AppTestSupport.idle(1000) }.get()
        main.settingsViewModel.setGameViewMode(GameViewMode.Carousel)
        main.settingsViewModel.setRetroAchievementsUsername("tester")
        main.settingsViewModel.setRetroAchievementsApiKey("ra-test-key")
        // A navigate intent enters NES, as the second screen does.
        ExternalNavRequests.request(MainActivity.externalNavRequestFrom(Intent(MainActivity.ACTION_NAVIGATE)
            .putExtra(MainActivity.EXTRA_NAV_TARGET, MainActivity.NAV_TARGET_PLATFORM).putExtra(MainActivity.EXTRA_PLATFORM_ID, nes.id), true)!!)

        // Once the game's progress has synced, its card sums it up under the title: the score line and the latest unlock.
        val shown = AppTestSupport.awaitClock {
            AppTestSupport.texts(main.window.decorView).takeIf { "1 / 2 · 50%" in it && "Lift Off" in it }
        }
        assertEquals(listOf("Star Quest", "1 / 2 · 50%"), shown.take(2))
    }
}
