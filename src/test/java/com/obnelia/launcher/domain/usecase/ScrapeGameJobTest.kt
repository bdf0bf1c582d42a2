package com.obnelia.launcher.domain.usecase

import android.app.Application
import android.net.Uri
import androidx.room.Room
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.data.PlatformDatabase
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.repositories.ScrapingRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repositories.TestAndroidKeyStore
import com.obnelia.launcher.data.scraping.auth.IgdbAuthenticator
import com.obnelia.launcher.data.scraping.index.CoverIndexBuilder
import com.obnelia.launcher.data.scraping.index.MediaIndexBuilder
import com.obnelia.launcher.data.scraping.network.MediaDownloadClient
import com.obnelia.launcher.data.scraping.persistence.MediaPersistenceService
import com.obnelia.launcher.data.scraping.provider.IgdbProvider
import com.obnelia.launcher.data.scraping.provider.ScreenScraperProvider
import com.obnelia.launcher.data.scraping.provider.SteamGridDbProvider
import com.obnelia.launcher.data.scraping.retry.ScrapeRetryPolicy
import com.obnelia.launcher.data.scraping.storage.MediaFileStore
import com.obnelia.launcher.di.NetworkModule as N
import com.obnelia.launcher.utils.FileTreeDocumentsProvider
import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Scraping one game: the replacement SteamGridDB's cover is written into the assets folder and recorded. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScrapeGameJobTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = AppTestSupport.startStubServer()
    private val db = Room.inMemoryDatabaseBuilder(app, PlatformDatabase::class.java).allowMainThreadQueries().build()

    @After
    fun stop() {
        AppTestSupport.stopStubServer(server)
        db.close()
    }

    @Test
    fun coverIsDownloadedIntoTheAssetsFolderAndStoredAsTheRomsCover() = runBlocking {
        TestAndroidKeyStore.install()
        val assets = File(app.filesDir, "Assets").apply { mkdirs() }
        val settings = ScrapingSettingsRepository(app).apply {
            setAssetsBasePath(FileTreeDocumentsProvider.treeUri(assets).toString())
            setApiKey("steamgriddb", "sgdb-test-key")
        }
        val client = N.provideOkHttpClient(N.provideLoggingInterceptor(), N.provideApiKeyInterceptor(settings))
        val moshi = N.provideMoshi()
        val files = MediaFileStore(app, settings)
        val scraping = ScrapingRepository(app, db.romDao(), settings, db.platformDao(), db.gameMediaDao(), files,
            MediaDownloadClient(client), CoverIndexBuilder(files), MediaIndexBuilder(files), MediaPersistenceService(db.gameMediaDao()))
        val scrape = ScrapeGameUseCase(scraping, settings,
            SteamGridDbProvider(N.provideSteamGridDbApi(N.provideRetrofit(client, moshi)), settings),
            ScreenScraperProvider(N.provideScreenScraperApi(N.provideScreenScraperRetrofit(client, moshi)), settings, client),
            N.provideTheGamesDbProvider(N.provideTheGamesDbApi(N.provideTheGamesDbRetrofit(client, moshi))),
            IgdbProvider(N.provideIgdbApi(N.provideIgdbRetrofit(client, moshi)), IgdbAuthenticator(N.provideIgdbAuthApi(N.provideIgdbAuthRetrofit(client, moshi)))),
            ScrapeRetryPolicy())
        val nes = Platform(internalName = "nes", displayName = "NES", colorHex = "#000000", order = 0)
        db.platformDao().insert(nes)
        db.romDao().insertAll(listOf(RomEntry(id = "sq", platformId = nes.id, uri = "content://x/sq", fileName = "Star Quest (USA).nes", displayName = "Star Quest")))

        val result = scrape.scrapeWithProviders("sq", nes.id, "nes", "Star Quest (USA).nes", displayName = "Star Quest", aspectRatio = 2f / 3f)

        val cover = File(assets, "media/nes/covers/Star Quest (USA).png")
        val saved = db.gameMediaDao().getMediaByType("sq", nes.id, MediaType.COVER).single()
        assertEquals(ScrapeGameUseCase.ScrapeResult.Success(saved.uri), result)
        assertEquals(600 to 900, ByteBuffer.wrap(cover.readBytes(), 16, 8).let { it.int to it.int })
        assertEquals(listOf<Any?>("SteamGridDB", 600, 900, true), listOf(saved.providerName, saved.width, saved.height, saved.isActive))
        assertEquals(true, saved.uri.endsWith(Uri.encode(cover.absolutePath)))
        val nesMedia = File(assets, "media/nes")
        assertEquals(listOf("covers/Star Quest (USA).png", "fanart/Star Quest (USA)_fanart_0.png", "logos/Star Quest (USA)_logo_0.png"),
            nesMedia.walkTopDown().filter { it.isFile }.map { it.relativeTo(nesMedia).path }.sorted().toList())
    }
}
