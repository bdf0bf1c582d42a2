package com.obnelia.launcher.ui.home.viewmodels

import android.graphics.Bitmap
import android.provider.DocumentsContract
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.data.PlatformDatabase
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.models.OverlaySaveRequest
import com.obnelia.launcher.data.repositories.OverlaySaveException
import com.obnelia.launcher.domain.theme.GameOverlaySlotLabel
import com.obnelia.launcher.domain.theme.GameOverlaySlotLabel.Kind
import com.obnelia.launcher.domain.theme.GameOverlaySlotLabel.Scope
import com.obnelia.launcher.domain.theme.OverlayFitMode
import com.obnelia.launcher.domain.theme.OverlaySelection
import com.obnelia.launcher.utils.FileTreeDocumentsProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** Cover overlays: a picked overlay and mask saved as the platform's custom overlay; one game set to none. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OverlayConfigJobTest : AppTestSupport.AppTest() {
    /** A picked image, as the image picker hands it on: a document Uri with a display name. */
    private fun png(name: String, width: Int, height: Int): String {
        val folder = File(RuntimeEnvironment.getApplication().filesDir, "Pictures").apply { mkdirs() }
        val file = File(folder, name)
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return DocumentsContract.buildDocumentUriUsingTree(FileTreeDocumentsProvider.treeUri(folder), file.absolutePath).toString()
    }

    @Test
    fun platformOverlayIsStoredAndAGameTurnsItOff() {
        val app = RuntimeEnvironment.getApplication()
        val assets = File(app.filesDir, "Assets").apply { mkdirs() }
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val options = activity.gameOptionsViewModel
        options.scrapingSettingsRepository.setAssetsBasePath(FileTreeDocumentsProvider.treeUri(assets).toString())
        val db = PlatformDatabase.getDatabase(app)
        val nes = Platform(internalName = "nes", displayName = "NES", colorHex = "#000000", order = 0)
        runBlocking {
            db.platformDao().insert(nes)
            activity.romRepository.syncPlatformRoms(nes.id, listOf(RomEntry(id = "quest", platformId = nes.id,
                uri = "content://x/quest", fileName = "quest.nes", displayName = "quest")))
        }
        val home = activity.homeViewModel
        fun request(mask: String) = OverlaySaveRequest(nes.id, png("frame.png", 60, 80), null, mask, enabled = true,
            scaleX = 1.1f, scaleY = 1f, offsetX = 0f, offsetY = 0.05f, maskRoundness = 0f, spinEnabled = false,
            spinOverlayEnabled = false, preserveAspectRatio = true, fitMode = OverlayFitMode.Letterbox, overlayCoverAspectRatio = 0.75f)

        val mismatch = runBlocking { home.saveOverlayConfig(request(png("small-mask.png", 30, 30))) }
        assertEquals(OverlaySaveException.MaskDimensionsMismatch, mismatch.exceptionOrNull())
        assertEquals(null, runBlocking { db.platformDao().getPlatformById(nes.id)!!.overlayUri })

        runBlocking { home.saveOverlayConfig(request(png("mask.png", 60, 80))).getOrThrow() }
        val saved = runBlocking { db.platformDao().getPlatformById(nes.id)!! }
        assertEquals(listOf(true, 1.1f, 0.05f), listOf(saved.overlayEnabled, saved.overlayScaleX, saved.overlayOffsetY))
        assertEquals(2, File(assets, "media/nes/overlays").listFiles()!!.size)

        options.openGameOptions("quest", nes.id, nes.id, null)
        AppTestSupport.awaitMain("options open") { options.gameOptionsState.value != null }
        val slot = { options.gameOptionsState.value!!.overlaySlot!! }
        assertEquals(GameOverlaySlotLabel(Scope.Platform, Kind.Custom), slot().label)
        assertEquals(saved.overlayUri, slot().previewImageUri)
        options.openOverlayPicker()
        AppTestSupport.awaitMain("picker open") { options.gameOptionsState.value?.overlayPickerRequest != null }
        runBlocking { options.gameOptionsState.value!!.overlayPickerRequest!!.onSelectNoOverlay(nes.id) }
        AppTestSupport.awaitMain("game override") { slot().label.scope == Scope.GameOverride }
        assertEquals(listOf(Kind.None, null), listOf(slot().label.kind, slot().previewImageUri))
        assertEquals(OverlaySelection.None, runBlocking { options.themeRepository.gameOverlayOverrideFor("quest", nes.id) })
    }
}
