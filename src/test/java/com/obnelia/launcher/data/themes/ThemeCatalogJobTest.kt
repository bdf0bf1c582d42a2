package com.obnelia.launcher.data.themes

import android.app.Application
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.data.entities.InstalledTheme
import com.obnelia.launcher.diagnostics.AppDiagnostics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The online theme catalogue read from the replacement server's registry, then served from cache offline. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThemeCatalogJobTest : AppTestSupport.DatabaseTest() {
    private val server = AppTestSupport.startStubServer()
    private val repository = ThemeCatalogRepository(HttpThemeCatalogSource(OkHttpClient()), db.themeDao(),
        FileThemeCatalogCacheStore(app), AppDiagnostics(app, CoroutineScope(Dispatchers.Unconfined)))

    @After
    fun stop() = AppTestSupport.stopStubServer(server)

    @Test
    fun catalogueListsTheRegistryThemesWithInstallStateAndFallsBackToItsCache() = runBlocking {
        db.themeDao().upsertInstalledTheme(InstalledTheme(id = "stub-dusk", name = "Dusk", author = "Stub Author",
            version = 1, schemaVersion = 1, containsCsv = "BACKGROUNDS", installedAtEpochMs = 1L))

        val online = repository.loadCatalog("0.6.0-alpha06").getOrThrow()
        System.clearProperty("obnelia.url.themes")
        val offline = repository.loadCatalog("0.4.0").getOrThrow()

        val item = online.items.single()
        assertEquals(listOf("stub-dusk", "Dusk", 2), listOf(item.entry.id, item.entry.name, item.entry.version))
        assertEquals(ThemeInstallState.UPDATE_AVAILABLE, item.installState)
        assertTrue(item.compatible)
        assertTrue(item.entry.downloadUrl.startsWith("https://127.0.0.1:"))
        assertEquals(false, online.fromCache)
        assertEquals(true, offline.fromCache)
        assertEquals(listOf("stub-dusk" to false), offline.items.map { it.entry.id to it.compatible })
    }
}
