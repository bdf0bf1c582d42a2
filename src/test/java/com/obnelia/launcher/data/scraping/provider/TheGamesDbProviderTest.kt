package com.obnelia.launcher.data.scraping.provider

import android.app.Application
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.data.scraping.network.MediaDownloadClient
import com.obnelia.launcher.di.NetworkModule
import java.nio.ByteBuffer
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Scraping one game from TheGamesDB (the replacement server): match, front cover, image bytes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TheGamesDbProviderTest {
    private val server = AppTestSupport.startStubServer()
    private val client = OkHttpClient()
    private val provider = NetworkModule.provideTheGamesDbProvider(
        NetworkModule.provideTheGamesDbApi(NetworkModule.provideTheGamesDbRetrofit(client, NetworkModule.provideMoshi())),
    )

    @After
    fun stop() {
        AppTestSupport.stopStubServer(server)
    }

    private fun rom(file: String, platform: String) = RomSearchContext(
        romFilename = file, displayName = file.substringBeforeLast('.'), customName = null,
        platformInternalName = platform, romFileSize = null, romCrc32 = null, targetAspectRatio = 2f / 3f,
    )

    @Test
    fun romIsMatchedOnItsPlatformAndItsFrontCoverDownloads() = runBlocking {
        val game = provider.findGame(rom("Star Quest (USA) [!].nes", "nes"))!!

        val cover = provider.getImages(game.id, 2f / 3f).first()
        val png = MediaDownloadClient(client).download(cover.url, "", 0L).getOrThrow().bytes

        assertEquals(GameSearchResult("101", "Star Quest", verified = true), game)
        assertEquals(600 to 900, cover.width to cover.height)
        assertEquals(600 to 900, ByteBuffer.wrap(png, 16, 8).let { it.int to it.int })
        assertNull(provider.findGame(rom("Star Quest (USA).nes", "snes")))
    }
}
