package com.obnelia.launcher.data.externalmedia

import android.app.Application
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.data.entities.ExternalMediaSource
import com.obnelia.launcher.data.entities.ExternalSourceType
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.repositories.ExternalMediaSourceRepository
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.domain.usecase.SyncExternalMediaSourceUseCase
import com.obnelia.launcher.utils.FileTreeDocumentsProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Media taken from another frontend's folder layout (ES-DE downloaded_media) for a scanned ROM. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExternalMediaJobTest : AppTestSupport.DatabaseTest() {
    private val platformFolder = File(RuntimeEnvironment.getApplication().filesDir, "ES-DE/downloaded_media/snes")

    private fun put(path: String) = File(platformFolder, path).apply { parentFile!!.mkdirs(); writeText(path) }

    private fun rom(fileName: String) =
        RomEntry(id = fileName, platformId = "snes", uri = "content://x/$fileName", fileName = fileName, displayName = fileName)

    @Test
    fun esdeMediaFoldersAreIndexedAndMatchedToRoms() = runBlocking {
        val cover = put("covers/Super Metroid (USA).png")
        put("covers/Super Metroid (USA).txt")
        val shot = put("Screenshots/Super Metroid (Japan).jpg")
        put("videos/Super Metroid (USA).mp4")
        val logo = put("marquees/F-Zero.webp")
        put("covers/.Super Metroid (USA).png")

        val index = ExternalMediaIndexBuilder().buildIndex(
            platformFolder = DocumentFile.fromFile(platformFolder),
            mapping = EsdeFrontendHandler().folderMapping,
            enabledTypes = setOf(MediaType.COVER, MediaType.SCREENSHOT, MediaType.LOGO),
        )

        val metroid = ExternalMediaMatcher.buildNamesToTry(rom("Super Metroid (USA).sfc"))
        assertEquals(Uri.fromFile(cover).toString(), ExternalMediaMatcher.matchSingle(index.covers, metroid))
        assertEquals(listOf(Uri.fromFile(shot).toString()), ExternalMediaMatcher.matchList(index.screenshots, metroid))
        assertEquals(emptyList<String>(), ExternalMediaMatcher.matchList(index.videos, metroid))
        val fZero = ExternalMediaMatcher.buildNamesToTry(rom("F-Zero (USA).sfc"))
        assertEquals(Uri.fromFile(logo).toString(), ExternalMediaMatcher.matchSingle(index.logos, fZero))
        assertNull(ExternalMediaMatcher.matchSingle(index.covers, ExternalMediaMatcher.buildNamesToTry(rom("Zelda.sfc"))))
    }

    @Test
    fun aResyncWithoutTheMatchedCoverGivesTheGameItsScrapedCoverBack() = runBlocking {
        val snes = Platform(internalName = "snes", displayName = "SNES", colorHex = "#000000", order = 0).also { db.platformDao().insert(it) }
        val metroid = rom("Super Metroid (USA).sfc").copy(platformId = snes.id).also { db.romDao().insertAll(listOf(it)) }
        db.gameMediaDao().insert(GameMedia(id = "scraped", romId = metroid.id, platformId = snes.id, mediaType = MediaType.COVER,
            uri = "file:///scraped.png", source = MediaSource.SCRAPED, isActive = true))
        db.externalMediaSourceDao().setPlatformOverride(ExternalMediaSource(id = "esde", frontendId = ExternalFrontendId.ES_DE,
            type = ExternalSourceType.PLATFORM_OVERRIDE, treeUri = FileTreeDocumentsProvider.treeUri(platformFolder).toString(),
            displayPath = "snes", platformId = snes.id))
        val sync = SyncExternalMediaSourceUseCase(app, ExternalMediaSourceRepository(db.externalMediaSourceDao()), db.platformDao(),
            db.romDao(), db.gameMediaDao(), PlatformJsonRepository(app), ExternalFrontendRegistry(), ExternalMediaIndexBuilder())
        suspend fun syncedCover() = sync.syncSource("esde").getOrThrow().let { db.gameMediaDao().getActiveMedia(metroid.id, snes.id, MediaType.COVER) }

        val cover = put("covers/Super Metroid (USA).png")
        val first = syncedCover()?.source
        val again = syncedCover()?.source
        cover.delete()

        assertEquals(listOf(MediaSource.EXTERNAL_FOLDER, MediaSource.EXTERNAL_FOLDER, "scraped"), listOf(first, again, syncedCover()?.id))
    }
}
