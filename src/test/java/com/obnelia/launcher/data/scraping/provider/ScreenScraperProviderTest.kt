package com.obnelia.launcher.data.scraping.provider

import android.app.Application
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repositories.TestAndroidKeyStore
import com.obnelia.launcher.di.NetworkModule as N
import java.util.zip.CRC32
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Scraping one game from ScreenScraper (the replacement server) with the user's account: ROM checksum match, box cover, metadata. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScreenScraperProviderTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = AppTestSupport.startStubServer()

    @After
    fun stop() {
        AppTestSupport.stopStubServer(server)
    }

    @Test
    fun romIsMatchedByChecksumWithItsCoverAndMetadata() = runBlocking {
        TestAndroidKeyStore.install()
        val settings = ScrapingSettingsRepository(app)
        val client = N.provideOkHttpClient(N.provideLoggingInterceptor(), N.provideApiKeyInterceptor(settings))
        val provider = ScreenScraperProvider(N.provideScreenScraperApi(N.provideScreenScraperRetrofit(client, N.provideMoshi())), settings, client)
        val rom = server.romBytes("Star Quest")
        val context = RomSearchContext("quest.nes", "quest", null, "nes", rom.size.toLong(),
            "%08X".format(CRC32().apply { update(rom) }.value), 2f / 3f)
        assertNull(provider.findGame(context))

        settings.setScreenScraperCredentials("tester", "secret")
        val game = provider.findGame(context)!!

        assertEquals(GameSearchResult("101", "Star Quest", verified = true), game)
        assertEquals(listOf("box-2D" to "us", "box-2D" to "eu"), provider.getImages(game.id, 2f / 3f).map { it.style to it.notes })
        assertEquals(ScrapedMetadata("Star Quest", "Action", "1988-03-14", "Northwind", "Lumen Works",
            "A small ship crosses twelve star fields to reach home."), provider.getMetadata(game.id))
    }
}
