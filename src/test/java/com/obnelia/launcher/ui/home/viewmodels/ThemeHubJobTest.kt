package com.obnelia.launcher.ui.home.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.data.PlatformDatabase
import com.obnelia.launcher.data.entities.InstalledTheme
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.utils.FileTreeDocumentsProvider
import java.io.File
import javax.net.ssl.SSLContext
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The theme hub: a theme from the replacement server's catalogue installed into the assets folder and applied; a theme imported from a folder, applied and its settings undone. */
@RunWith(RobolectricTestRunner::class)
class ThemeHubJobTest : AppTestSupport.ServerAppTest() {
    companion object {
        /**
         * Before the app starts and after the server's trust store is set: the JDK's TLS engine is made once here, before
         * the emulated device's security provider comes first, which can't build the JDK's elliptic-curve tables.
         */
        @BeforeClass @JvmStatic
        fun tls() {
            SSLContext.getDefault().createSSLEngine()
        }
    }

    private val assets = File(RuntimeEnvironment.getApplication().filesDir, "Assets").apply { mkdirs() }

    private fun startHub(): ThemeHubViewModel {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.scrapingViewModel.scrapingSettingsRepository.setAssetsBasePath(FileTreeDocumentsProvider.treeUri(assets).toString())
        return ViewModelProvider(activity)[ThemeHubViewModel::class.java]
    }

    private fun awaitMain(done: () -> Boolean) = AppTestSupport.awaitMain("the hub's state", 3000, 0, done = done)

    @Test
    fun catalogueThemeIsInstalledAndApplied() {
        val hub = startHub()

        hub.refreshCatalog()
        awaitMain { !hub.uiState.value.catalogLoading && hub.uiState.value.libraryItems.isNotEmpty() }
        val item = hub.uiState.value.libraryItems.single { it.catalogEntry != null }
        hub.install(item.catalogEntry!!)
        awaitMain { hub.uiState.value.installedThemes.any { it.id == "stub-dusk" } && hub.uiState.value.busyThemeIds.isEmpty() }
        hub.applyTheme("stub-dusk")
        awaitMain { hub.uiState.value.pendingApplySheet != null }
        hub.confirmApplySheet()
        awaitMain { hub.uiState.value.notice != null }

        assertEquals(2, hub.uiState.value.installedThemes.single { it.id == "stub-dusk" }.version)
        assertEquals(ThemeHubViewModel.HubNotice.Applied("Dusk", listOf(ThemeHubViewModel.AppliedComponent.BACKGROUNDS, ThemeHubViewModel.AppliedComponent.LOGOS)),
            hub.uiState.value.notice)
        assertEquals(mapOf(ThemeComponentType.BACKGROUNDS to "stub-dusk", ThemeComponentType.LOGOS to "stub-dusk"), hub.uiState.value.selections)
        assertEquals(listOf("backgrounds/global.png", "backgrounds/nes.png", "backgrounds/snes.png", "logos/nes.png", "logos/snes.png", "theme.json"),
            File(assets, "themes/stub-dusk").walkTopDown().filter { it.isFile && !it.path.contains("catalog-media") && !it.name.startsWith(".") }
                .map { it.relativeTo(File(assets, "themes/stub-dusk")).path }.sorted().toList())
    }

    @Test
    fun themeImportedFromAFolderIsAppliedAndItsSettingsUndone() {
        val hub = startHub()
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        val folder = File(RuntimeEnvironment.getApplication().filesDir, "Download/Neon").apply { mkdirs() }
        File(folder, "theme.json").writeText("""{"schemaVersion": 1, "id": "neon", "name": "Neon", "author": "Test", "version": 1,
            "contains": ["BACKGROUNDS"], "backgrounds": {"global": "backgrounds/global.png"},
            "settingsPreset": {"global": {"gameViewMode": "Grid"}}}""")
        File(folder, "backgrounds").mkdirs()
        File(folder, "backgrounds/global.png").writeBytes(byteArrayOf(1, 2, 3))

        hub.importFromFolder(FileTreeDocumentsProvider.treeUri(folder).toString())
        awaitMain { hub.uiState.value.pendingApplySheet != null }
        hub.confirmApplySheet()
        awaitMain { hub.uiState.value.notice != null && hub.uiState.value.settingsUndo != null }
        val applied = listOf(hub.uiState.value.notice, prefs.getString("game_view_mode", null))
        hub.undoThemeSettings()
        awaitMain { hub.uiState.value.settingsUndo == null }

        assertEquals(listOf(ThemeHubViewModel.HubNotice.Applied("Neon", listOf(ThemeHubViewModel.AppliedComponent.BACKGROUNDS,
            ThemeHubViewModel.AppliedComponent.GAME_VIEW_SETTINGS)), "Grid"), applied)
        assertEquals(1, hub.uiState.value.installedThemes.single { it.id == "neon" }.version)
        assertEquals(true, File(assets, "themes/neon/backgrounds/global.png").isFile)
        assertEquals(ThemeHubViewModel.HubNotice.SettingsRestored("Neon"), hub.uiState.value.notice)
        assertEquals("Carousel", prefs.getString("game_view_mode", "Carousel"))
    }

    @Test
    fun installedThemeWhoseFolderIsGoneOpensTheFallbackApplySheet() {
        val hub = startHub()
        runBlocking {
            PlatformDatabase.getDatabase(RuntimeEnvironment.getApplication()).themeDao().upsertInstalledTheme(InstalledTheme(
                id = "gone", name = "Gone", author = "Test", version = 1, schemaVersion = 1, containsCsv = "BACKGROUNDS", installedAtEpochMs = 1L))
        }
        awaitMain { hub.uiState.value.installedThemes.any { it.id == "gone" } }

        hub.applyTheme("gone")
        awaitMain { hub.uiState.value.pendingApplySheet != null }

        val sheet = hub.uiState.value.pendingApplySheet!!
        assertEquals(listOf(null, listOf(ThemeComponentType.BACKGROUNDS)), listOf(sheet.manifest, sheet.appearanceRows.map { it.type }))
    }

    @Test
    fun installedThemeWhoseContentsListHasSpacesProvidesEachOfItsTypes() {
        val hub = startHub()
        runBlocking {
            PlatformDatabase.getDatabase(RuntimeEnvironment.getApplication()).themeDao().upsertInstalledTheme(InstalledTheme(
                id = "spaced", name = "Spaced", author = "Test", version = 1, schemaVersion = 1, containsCsv = "BACKGROUNDS, LOGOS", installedAtEpochMs = 1L))
        }
        awaitMain { hub.uiState.value.installedThemes.any { it.id == "spaced" } }

        assertEquals(listOf(listOf("spaced"), listOf("spaced")),
            listOf(ThemeComponentType.BACKGROUNDS, ThemeComponentType.LOGOS).map { type -> hub.uiState.value.themesProviding(type).map { it.id } })
    }
}
