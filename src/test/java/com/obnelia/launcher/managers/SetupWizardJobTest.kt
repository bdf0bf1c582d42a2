package com.obnelia.launcher.managers

import android.app.Application
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.room.Room
import com.obnelia.launcher.data.PlatformDatabase
import com.obnelia.launcher.data.externalmedia.ExternalFrontendRegistry
import com.obnelia.launcher.data.repositories.RomRootsRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repositories.SetupRepository
import com.obnelia.launcher.data.repositories.TestAndroidKeyStore
import com.obnelia.launcher.data.repository.EmulatorRepository
import com.obnelia.launcher.data.repository.ObneLiaConfigRepository
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.scraping.provider.ScreenScraperProvider
import com.obnelia.launcher.di.CoroutineModule
import com.obnelia.launcher.di.NetworkModule
import com.obnelia.launcher.domain.usecase.AddRomRootUseCase
import com.obnelia.launcher.utils.AssetsFolderDetector
import com.obnelia.launcher.utils.FileTreeDocumentsProvider
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** First-run setup: assets folder chosen, scraper step skipped, a ROM folder added, detected platforms created. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SetupWizardJobTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, PlatformDatabase::class.java).build()

    @After
    fun close() = db.close()

    /** Runs [block] off the main thread and lets the main looper work until [done] holds. */
    private fun <T> awaitOn(setup: SetupCoordinator, what: String, block: suspend () -> T, done: (SetupState) -> Boolean = { true }): T {
        val call = CoroutineScope(Dispatchers.IO).async { block() }
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (call.isCompleted && done(setup.setupState.value)) return call.getCompleted()
            Thread.sleep(10)
        }
        fail("timed out: $what (${setup.setupState.value})")
        throw AssertionError()
    }

    @Test
    fun wizardStoresTheChosenFoldersAndCreatesTheDetectedPlatforms() {
        TestAndroidKeyStore.install()
        val assets = File(app.filesDir, "Assets").apply { mkdirs() }
        val roms = File(app.filesDir, "Roms/nes").apply { mkdirs() }.parentFile!!
        File(roms, "nes/Star Quest (USA).nes").writeText("rom")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.retroarch.aarch64" })
        val catalogue = PlatformJsonRepository(app)
        val config = ObneLiaConfigRepository(app, catalogue)
        val platforms = PlatformRepository(db)
        val emulators = EmulatorRepository(catalogue)
        val settings = ScrapingSettingsRepository(app)
        val rootsRepository = RomRootsRepository(app)
        val client = OkHttpClient()
        val setup = SetupCoordinator(app, SetupRepository(app), platforms, settings, emulators, catalogue, config,
            AssetsFolderDetector(), rootsRepository, AddRomRootUseCase(app, platforms, emulators, catalogue, config), ExternalFrontendRegistry(),
            ScreenScraperProvider(NetworkModule.provideScreenScraperApi(NetworkModule.provideScreenScraperRetrofit(client, NetworkModule.provideMoshi())), settings, client),
            CoroutineModule.provideApplicationScope())
        val assetsTree = FileTreeDocumentsProvider.treeUri(assets)
        val romsTree = FileTreeDocumentsProvider.treeUri(roms)

        awaitOn(setup, "welcome", { setup.startSetupFlow() })
        awaitOn(setup, "assets wizard", { setup.onWelcomeStart() }) { it.showAssetsWizard }
        awaitOn(setup, "scraper wizard", { setup.onAssetsFolderSelected(assetsTree) }) { it.showScraperSetupWizard }
        awaitOn(setup, "library source", { setup.onScraperSetupSkipped() }) { it.showRomRootsSetupDialog }
        awaitOn(setup, "rom root", { setup.onSetupRomRootSelected(romsTree) }) { it.setupRomRoots.isNotEmpty() }
        awaitOn(setup, "platform wizard", { setup.onRomRootsSetupConfirmed() }) { it.showPlatformWizard }
        val detected = setup.setupState.value.detectedPlatforms
        awaitOn(setup, "platforms created", { setup.onPlatformWizardConfirmed(detected) }) { it.pendingPlatformSetup == null }

        assertEquals(assetsTree.toString(), settings.getAssetsBasePath())
        assertTrue(File(assets, "media").isDirectory)
        assertEquals(setOf(romsTree.toString()), rootsRepository.userRoots.value)
        assertEquals(listOf("nes"), detected.map { it.template.internalName })
        val nes = runBlocking { platforms.getAllPlatforms().first() }.single()
        assertEquals("nes", nes.internalName)
        assertEquals(listOf("com.retroarch.aarch64"), runBlocking { db.platformEmulatorDao().getEmulatorsForPlatformList(nes.id) }.map { it.emulatorPackage })
        assertEquals(listOf(romsTree.toString() to File(roms, "nes").absolutePath),
            runBlocking { platforms.getRomFoldersList(nes.id) }.map { it.folderPath to it.subfolderDocId })
        assertEquals(OnboardingPhase.WaitingForInitialScan, setup.setupState.value.onboardingPhase)
    }
}
