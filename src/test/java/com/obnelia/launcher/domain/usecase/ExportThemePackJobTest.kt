package com.obnelia.launcher.domain.usecase

import android.app.Application
import android.net.Uri
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repositories.TestAndroidKeyStore
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.themes.ContentResolverExportAssetReader
import com.obnelia.launcher.data.themes.SafThemeFileStore
import com.obnelia.launcher.data.themes.SlideLayoutThemeCanvasStore
import com.obnelia.launcher.data.themes.ThemeRepository
import com.obnelia.launcher.data.themes.ThemeSettingsSnapshot
import com.obnelia.launcher.utils.FileTreeDocumentsProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The current look exported as a theme pack into the assets folder: manifest and platform art. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExportThemePackJobTest : AppTestSupport.DatabaseTest() {

    @Test
    fun currentLookIsWrittenAsAPackWithItsManifestAndLogo() = runBlocking {
        TestAndroidKeyStore.install()
        val assets = File(app.filesDir, "Assets").apply { mkdirs() }
        val settings = ScrapingSettingsRepository(app).apply { setAssetsBasePath(FileTreeDocumentsProvider.treeUri(assets).toString()) }
        val logo = File(app.filesDir, "nes-logo.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10, 1, 2, 3)) }
        db.platformDao().insert(Platform(internalName = "nes", displayName = "NES", colorHex = "#000000", order = 0, logoUri = Uri.fromFile(logo).toString()))
        val files = SafThemeFileStore(app, settings)
        val export = ExportThemePackUseCase(PlatformRepository(db), ThemeRepository(db.themeDao(), files, app), files,
            ThemeSettingsSnapshot(AppSettingsRepository(app)), ContentResolverExportAssetReader(app), SlideLayoutThemeCanvasStore(app))
        val request = ExportThemePackUseCase.ExportRequest(id = ExportThemePackUseCase.slugify("My Dusk!"), name = "My Dusk!", author = "Tester", description = null)

        val first = export(request) as ExportThemePackResult.Success
        val second = export(request) as ExportThemePackResult.Success

        val pack = File(assets, "theme_exports/my-dusk")
        assertEquals(listOf("my-dusk", 1, 2), listOf(first.exportId, first.version, second.version))
        assertEquals(true, File(pack, "theme.json").readText().contains("My Dusk!"))
        assertEquals(1, second.assetCount)
    }
}
