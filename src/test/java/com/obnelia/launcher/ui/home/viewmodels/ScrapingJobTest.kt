package com.obnelia.launcher.ui.home.viewmodels

import android.net.Uri
import android.os.Looper
import androidx.lifecycle.lifecycleScope
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.data.PlatformDatabase
import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.scraping.provider.PlatformMediaCategory
import com.obnelia.launcher.managers.OnboardingPhase
import com.obnelia.launcher.managers.ScraperSetupStep
import com.obnelia.launcher.managers.SetupState
import com.obnelia.launcher.managers.scraping.ScrapingPhase
import com.obnelia.launcher.managers.scraping.ScrapingSummary
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaProviderStatus
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaType
import com.obnelia.launcher.utils.FileTreeDocumentsProvider
import java.io.File
import java.nio.ByteBuffer
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Scraping from MainActivity's view models against the replacement server: a platform's games batch-scraped, stopped, and
 * stopped by a rejected key; two platforms' progress counted per platform; platform images found in the assets folder or
 * picked from the providers; the scrape chosen at the setup's scraper step; an external source's covers switched off.
 */
@RunWith(RobolectricTestRunner::class)
class ScrapingJobTest : AppTestSupport.ServerAppTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val assetsDir = File(app.filesDir, "Assets").apply { mkdirs() }
    private val db = PlatformDatabase.getDatabase(app)
    private val nes = Platform(internalName = "nes", displayName = "NES", colorHex = "#000000", order = 0)

    private fun startActivity(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().apply {
        scrapingViewModel.scrapingSettingsRepository.setAssetsBasePath(FileTreeDocumentsProvider.treeUri(assetsDir).toString())
    }

    private fun awaitMain(done: () -> Boolean) = AppTestSupport.awaitMain("the scraping state", 3000, 0, done = done)

    @Test
    fun platformGamesAreScrapedIntoTheAssetsFolderAndStopEndsASession() {
        val vm = startActivity().scrapingViewModel
        vm.scrapingSettingsRepository.setApiKey("steamgriddb", "sgdb-test-key")
        runBlocking {
            db.platformDao().insert(nes)
            db.romDao().insertAll(listOf("Star Quest (USA).nes", "Turbo Rally (World).nes").map {
                RomEntry(id = it, platformId = nes.id, uri = "content://x/$it", fileName = it, displayName = it.substringBefore(" ("))
            })
        }
        val platforms = listOf(PlatformWithDetails(nes, emptyList(), emptyList()))

        vm.scrapeAllPlatforms(platforms)
        vm.stopScraping()
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ScrapingPhase.Cancelled, vm.sessionState.value.phase)
        assertEquals(false, File(assetsDir, "media/nes/covers").exists())

        vm.scrapeAllPlatforms(platforms)
        awaitMain { vm.sessionState.value.phase is ScrapingPhase.Completed }

        assertEquals(2, (vm.sessionState.value.phase as ScrapingPhase.Completed).summary.successful)
        val covers = runBlocking { listOf("Star Quest (USA).nes", "Turbo Rally (World).nes").map { db.gameMediaDao().getMediaByType(it, nes.id, MediaType.COVER).single() } }
        assertEquals(listOf("SteamGridDB", "SteamGridDB"), covers.map { it.providerName })
        val nesMedia = File(assetsDir, "media/nes")
        // Each game's cover, fanart and logo are written into the platform's media folders.
        assertEquals(listOf("covers/%s.png", "fanart/%s_fanart_0.png", "logos/%s_logo_0.png")
            .flatMap { name -> listOf("Star Quest (USA)", "Turbo Rally (World)").map(name::format) },
            nesMedia.walkTopDown().filter { it.isFile }.map { it.relativeTo(nesMedia).path }.sorted().toList())
    }

    @Test
    fun scrapingTwoPlatformsCountsEachPlatformsProgressFromOneAndIgnoresASecondStart() {
        val vm = startActivity().scrapingViewModel
        vm.scrapingSettingsRepository.setApiKey("steamgriddb", "sgdb-test-key")
        val snes = Platform(internalName = "snes", displayName = "SNES", colorHex = "#000000", order = 1)
        runBlocking {
            listOf(nes, snes).forEach { db.platformDao().insert(it) }
            db.romDao().insertAll(listOf(nes to "Star Quest (USA).nes", nes to "Turbo Rally (World).nes", snes to "Castle of Echoes (Europe).sfc").map { (p, file) ->
                RomEntry(id = file, platformId = p.id, uri = "content://x/$file", fileName = file, displayName = file.substringBefore(" ("))
            })
        }
        // (platform index, current, total) of each Scraping phase, taken in the thread that sets it (no state skipped).
        val seen = Collections.synchronizedList(mutableListOf<List<Int>>())
        val recording = CoroutineScope(Dispatchers.Unconfined).launch {
            vm.sessionState.collect { (it.phase as? ScrapingPhase.Scraping)?.run { seen += listOf(platformIndex, current, total) } }
        }
        val platforms = listOf(nes, snes).map { PlatformWithDetails(it, emptyList(), emptyList()) }

        vm.scrapeAllPlatforms(platforms)
        vm.scrapeAllPlatforms(platforms) // while the first session runs: ignored
        awaitMain { vm.sessionState.value.phase is ScrapingPhase.Completed }
        recording.cancel()

        assertEquals(listOf(listOf(0, 0, 2), listOf(0, 1, 2), listOf(0, 2, 2), listOf(1, 0, 1), listOf(1, 1, 1)), seen.toList())
        assertEquals(3, (vm.sessionState.value.phase as ScrapingPhase.Completed).summary.total)
    }

    /**
     * A new install's setup up to its end: assets folder, both scrapers signed in and [choice] clicked at the scraper
     * step, then a ROM folder with an NES and an SNES game that the server knows and one that it doesn't, its platforms
     * created and scanned. Returns the app's scraping view model.
     */
    private fun setUpChoosing(choice: String): ScrapingViewModel {
        val roms = File(app.filesDir, "Roms")
        listOf("nes/Star Quest (USA).nes", "snes/Castle of Echoes (Europe).sfc", "nes/Lost Cartridge (USA).nes")
            .forEach { File(roms, it).apply { parentFile!!.mkdirs() }.writeText(it) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val setup = main.setupCoordinator
        fun step(what: String, call: suspend () -> Unit, done: (SetupState) -> Boolean) {
            main.lifecycleScope.launch { call() }
            AppTestSupport.awaitMain(what, 3000) { done(setup.setupState.value) }
        }
        step("welcome", {}) { it.isOnboardingResolved }
        step("assets wizard", { setup.onWelcomeStart() }) { it.showAssetsWizard }
        step("scraper wizard", { setup.onAssetsFolderSelected(FileTreeDocumentsProvider.treeUri(assetsDir)) }) { it.showScraperSetupWizard }
        step("ScreenScraper sign-in", { setup.onScraperSetupScreenScraperLogin("tester", "secret") }) { it.scraperSetupStep == ScraperSetupStep.SteamGridDbKey }
        step("ready to scrape", { setup.onScraperSetupSteamGridDbSave("sgdb-test-key") }) { it.scraperSetupStep == ScraperSetupStep.ReadyToScrape }
        AppTestSupport.awaitClock { AppTestSupport.texts(main.window.decorView).takeIf { "Ready to scrape" in it } }
        AppTestSupport.click(main.window.decorView, choice)
        step("library source", {}) { it.showRomRootsSetupDialog }
        step("rom root", { setup.onSetupRomRootSelected(FileTreeDocumentsProvider.treeUri(roms)) }) { it.setupRomRoots.isNotEmpty() }
        step("platform wizard", { setup.onRomRootsSetupConfirmed() }) { it.showPlatformWizard }
        step("initial scan", { setup.onPlatformWizardConfirmed(setup.setupState.value.detectedPlatforms) }) { it.onboardingPhase == OnboardingPhase.Complete }
        return main.scrapingViewModel
    }

    private fun scrapedFiles() = runBlocking { db.romDao().getAllRomsList() }.filter { it.lastScraped != null }.map { it.fileName }.sorted()

    @Test
    fun startScrapingAtSetupScrapesTheScannedGamesOnceTheInitialScanHasFinished() {
        val vm = setUpChoosing("Start scraping")
        awaitMain { vm.sessionState.value.phase is ScrapingPhase.Completed }

        assertEquals(listOf("Castle of Echoes (Europe).sfc", "Star Quest (USA).nes"), scrapedFiles())
        // Each scraped game's media is written under its platform's folder in the assets folder (.nomedia aside); the unknown game has none.
        assertEquals(setOf("nes/Star Quest (USA)", "snes/Castle of Echoes (Europe)"), File(assetsDir, "media").walkTopDown().filter { it.isFile && !it.isHidden }
            .map { it.parentFile!!.parentFile!!.name + "/" + it.nameWithoutExtension.substringBefore("_") }.toSet())
    }

    @Test
    fun skipAtSetupScrapesNothing() {
        val vm = setUpChoosing("Skip")
        AppTestSupport.idle()

        assertEquals(ScrapingPhase.Idle, vm.sessionState.value.phase)
        assertEquals(listOf<String>(), scrapedFiles())
    }

    @Test
    fun platformImagesInTheAssetsFolderAreFoundAndAssigned() {
        val vm = startActivity().scrapingViewModel
        val media = File(assetsDir, "media/nes")
        listOf("platform_backgrounds/nes.mp4", "platform_backgrounds/nes_old.png", "platform_logos/nes_wide.png", "platform_icons/nes.txt")
            .forEach { File(media, it).apply { parentFile!!.mkdirs() }.writeText("x") }
        runBlocking { db.platformDao().insert(nes) }

        vm.autoDetectAllPlatformImages()
        awaitMain { runBlocking { db.platformDao().getPlatformById(nes.id)!!.logoUri } != null }

        val saved = runBlocking { db.platformDao().getPlatformById(nes.id)!! }
        assertEquals(listOf("platform_backgrounds/nes.mp4", "platform_logos/nes_wide.png", null),
            listOf(saved.backgroundImageUri, saved.logoUri, saved.iconUri).map { uri -> uri?.let { Uri.decode(it).substringAfter("media/nes/") } })
    }

    @Test
    fun platformLogoPickedFromTheProvidersIsSavedIntoTheAssetsFolder() {
        val activity = startActivity()
        activity.scrapingViewModel.scrapingSettingsRepository.setApiKey("steamgriddb", "sgdb-test-key")
        val options = activity.platformOptionsViewModel
        runBlocking { db.platformDao().insert(nes) }
        options.openPlatformOptions(PlatformWithDetails(nes, emptyList(), emptyList()))
        awaitMain { options.platformOptionsState.value != null }

        options.openMediaScrape(PlatformMediaType.LOGO)
        awaitMain { options.platformMediaPickerState.value!!.providerFetches.none { it.status == PlatformMediaProviderStatus.LOADING } }
        val logo = options.platformMediaPickerState.value!!.sections.first().items.first { it.providerId == "steamgriddb" }
        options.applyScrapedMedia(logo.url)
        awaitMain { runBlocking { db.platformDao().getPlatformById(nes.id)!!.logoUri } != null }

        val saved = File(assetsDir, "media/nes/platform_logos").listFiles()!!.single()
        assertEquals(listOf(PlatformMediaCategory.LOGO, 800), listOf(logo.category, logo.width))
        assertEquals(800 to 310, ByteBuffer.wrap(saved.readBytes(), 16, 8).let { it.int to it.int })
        assertEquals(true, Uri.decode(runBlocking { db.platformDao().getPlatformById(nes.id)!!.logoUri }).contains(saved.absolutePath))
    }

    @Test
    fun gamesPastTheFirstBatchAreScrapedWhenTheFirstBatchIsScraped() {
        val vm = startActivity().scrapingViewModel
        vm.scrapingSettingsRepository.run {
            setApiKey("steamgriddb", "sgdb-test-key")
            // Covers only, which the server has for every game: a scraped game leaves those missing media.
            setScrapeScreenshotsEnabled(false); setScrapeFanartEnabled(false); setScrapeLogosEnabled(false); setScrapeMetadataEnabled(false)
        }
        // One game more than a scrape batch of 500.
        runBlocking {
            db.platformDao().insert(nes)
            db.romDao().insertAll((1..501).map { RomEntry(id = "q$it", platformId = nes.id, uri = "content://x/$it", fileName = "Star Quest (USA) ($it).nes", displayName = "Star Quest") })
        }

        vm.scrapeCollection(nes.id)
        AppTestSupport.awaitMain("the scrape of 501 games", 12000, 0) { vm.sessionState.value.phase is ScrapingPhase.Completed }

        assertEquals(ScrapingSummary(total = 501, successful = 501, noResults = 0, errors = 0, platformsProcessed = 1),
            (vm.sessionState.value.phase as ScrapingPhase.Completed).summary)
        assertEquals(0, runBlocking { db.gameMediaDao().countRomsMissingAnyMediaTypeOrMetadata(nes.id, 1, 0, 0, 0, 0, 0) })
    }

    @Test
    fun rejectedApiKeyStopsTheBatchAfterTheFirstGame() {
        val vm = startActivity().scrapingViewModel
        vm.scrapingSettingsRepository.setApiKey("steamgriddb", "wrong-key")
        val snes = Platform(internalName = "snes", displayName = "SNES", colorHex = "#000000", order = 0)
        runBlocking {
            db.platformDao().insert(snes)
            db.romDao().insertAll((1..6).map { RomEntry(id = "g$it", platformId = snes.id, uri = "content://x/$it", fileName = "Game $it.sfc", displayName = "Game $it") })
        }

        vm.scrapeCollection(snes.id)
        awaitMain { vm.sessionState.value.phase is ScrapingPhase.Completed }

        assertEquals(ScrapingSummary(total = 1, successful = 0, noResults = 0, errors = 1, platformsProcessed = 1),
            (vm.sessionState.value.phase as ScrapingPhase.Completed).summary)
    }

    @Test
    fun switchingCoversOffForAnExternalSourceGivesEachGameItsScrapedCoverBack() {
        val vm = startActivity().scrapingViewModel
        val games = listOf("Star Quest (USA)", "Turbo Rally (World)")
        val folder = File(app.filesDir, "ES-DE/downloaded_media/nes")
        runBlocking {
            db.platformDao().insert(nes)
            db.romDao().insertAll(games.map { RomEntry(id = it, platformId = nes.id, uri = "content://x/$it", fileName = "$it.nes", displayName = it) })
            games.forEach { game ->
                db.gameMediaDao().insert(GameMedia(id = "scraped $game", romId = game, platformId = nes.id, mediaType = MediaType.COVER,
                    uri = "file:///$game.png", source = MediaSource.SCRAPED, isActive = true))
                File(folder, "covers/$game.png").apply { parentFile!!.mkdirs() }.writeText(game)
            }
        }
        fun activeCovers() = runBlocking { games.map { db.gameMediaDao().getActiveMedia(it, nes.id, MediaType.COVER)?.source } }

        vm.setExternalPlatformOverride(nes.id, ExternalFrontendId.ES_DE, FileTreeDocumentsProvider.treeUri(folder).toString())
        awaitMain { activeCovers() == listOf(MediaSource.EXTERNAL_FOLDER, MediaSource.EXTERNAL_FOLDER) }
        vm.setExternalOverrideMediaTypeEnabled(nes.id, MediaType.COVER, false)
        awaitMain { runBlocking { db.gameMediaDao().getMediaByTypeForPlatform(nes.id, MediaType.COVER) }.none { it.source == MediaSource.EXTERNAL_FOLDER } }
        AppTestSupport.idle()

        assertEquals(listOf(MediaSource.SCRAPED, MediaSource.SCRAPED), activeCovers())
    }
}
