package com.obnelia.launcher.domain.usecase.retroachievements

import android.app.Application
import android.net.Uri
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.data.entities.LinkedVia
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.repositories.RetroAchievementsRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repositories.TestAndroidKeyStore
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.retroachievements.RetroAchievementsHasher
import com.obnelia.launcher.data.retroachievements.RetroAchievementsProviderImpl
import com.obnelia.launcher.data.scanning.ScanActivityTracker
import com.obnelia.launcher.events.AppEventBus
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A ROM file matched to its RetroAchievements game by the hash index fetched from the replacement server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResolveRaGameJobTest : AppTestSupport.DatabaseTest() {
    private val server = AppTestSupport.startStubServer()

    @After
    fun stop() = AppTestSupport.stopStubServer(server)

    @Test
    fun headeredNesRomIsLinkedByHashAndAnUnknownOneGetsNone() = runBlocking {
        TestAndroidKeyStore.install()
        val settings = ScrapingSettingsRepository(app).apply {
            setRetroAchievementsUsername("tester")
            setApiKey("retroachievements", "ra-test-key")
        }
        val ra = RetroAchievementsRepository(db.retroAchievementsDao(), RetroAchievementsProviderImpl(settings, OkHttpClient()), settings)
        val roms = RomRepository(db, app.contentResolver, ScanActivityTracker())
        val nes = Platform(internalName = "nes", displayName = "NES", colorHex = "#000000", order = 0)
        db.platformDao().insert(nes)
        fun rom(id: String, name: String, bytes: ByteArray): RomEntry {
            val file = File(app.filesDir, name).apply { writeBytes(bytes) }
            return RomEntry(id = id, platformId = nes.id, uri = Uri.fromFile(file).toString(), fileName = name,
                displayName = name.substringBefore(" ("), sizeBytes = file.length())
        }
        val header = byteArrayOf(0x4E, 0x45, 0x53, 0x1A) + ByteArray(12)
        roms.syncPlatformRoms(nes.id, listOf(rom("a", "Star Quest (USA).nes", header + server.romBytes("Star Quest")),
            rom("b", "Homebrew (World).nes", header + "homebrew".toByteArray())))
        val resolve = ResolveRaGameUseCase(app, ra, roms, PlatformRepository(db), RetroAchievementsHasher(),
            SyncRaHashIndexUseCase(ra), AppEventBus())

        val hit = resolve("a", nes.id).getOrThrow()
        val miss = resolve("b", nes.id).getOrThrow()

        assertEquals(listOf(LinkedVia.HASH, 101, 7), listOf(hit.linkedVia, hit.raGameId, hit.raConsoleId))
        assertEquals(hit, ra.getLink("a", nes.id))
        assertEquals(LinkedVia.NONE, miss.linkedVia)
        assertEquals(true, miss.retryAfter!! > miss.linkedAt)
    }
}
