package com.obnelia.launcher.data.scraping.provider

import android.app.Application
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.data.scraping.auth.IgdbAuthenticator
import com.obnelia.launcher.data.scraping.network.MediaDownloadClient
import com.obnelia.launcher.di.NetworkModule
import java.nio.ByteBuffer
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Scraping one game from IGDB (the replacement server), after its Twitch token call: match, metadata, cover. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IgdbProviderTest {
    private val server = AppTestSupport.startStubServer()
    private val client = OkHttpClient()
    private val moshi = NetworkModule.provideMoshi()
    private val provider = NetworkModule.provideIgdbProvider(
        NetworkModule.provideIgdbApi(NetworkModule.provideIgdbRetrofit(client, moshi)),
        IgdbAuthenticator(NetworkModule.provideIgdbAuthApi(NetworkModule.provideIgdbAuthRetrofit(client, moshi))),
    )

    @After
    fun stop() {
        AppTestSupport.stopStubServer(server)
    }

    @Test
    fun gameIsFoundWithATokenAndGivesItsMetadataAndCover() = runBlocking {
        val rom = RomSearchContext(
            romFilename = "Star Quest (USA).nes", displayName = "Star Quest (USA)", customName = null,
            platformInternalName = "nes", romFileSize = null, romCrc32 = null, targetAspectRatio = 2f / 3f,
        )
        val game = provider.findGame(rom)!!

        val metadata = provider.getMetadata(game.id)!!
        val cover = provider.getImages(game.id, 2f / 3f).first()
        val png = MediaDownloadClient(client).download(cover.url, "", 0L).getOrThrow().bytes

        assertEquals("Star Quest", game.name)
        assertEquals("Lumen Works" to "Northwind", metadata.developer to metadata.publisher)
        assertEquals("t_1080p", cover.url.substringAfter("/media/igdb/").substringBefore('/'))
        assertEquals(cover.width to cover.height, ByteBuffer.wrap(png, 16, 8).let { it.int to it.int })
    }
}
