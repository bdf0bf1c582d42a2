package com.obnelia.launcher.ui.home.viewmodels

import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.data.PlatformDatabase
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.repository.UserCollectionRepository
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The game options sheet of the running app: rename, favourite, emulator and collections saved to Room. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GameOptionsJobTest : AppTestSupport.AppTest() {
    /** Draws the screen, as the device does each frame. */
    private var drawFrame: () -> Unit = {}

    private fun awaitMain(what: String, done: () -> Boolean) = AppTestSupport.awaitMain(what, each = { drawFrame() }, done = done)

    @Test
    fun optionsOfAGameAreSavedToTheLibrary() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.retroarch.aarch64" })
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val root = activity.window.decorView
        val frame = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        drawFrame = { root.draw(Canvas(frame)) }
        val db = PlatformDatabase.getDatabase(app)
        val collections = UserCollectionRepository(db)
        val nes = Platform(internalName = "nes", displayName = "NES", colorHex = "#000000", order = 0)
        val rpg = runBlocking {
            db.platformDao().insert(nes)
            activity.romRepository.syncPlatformRoms(nes.id, listOf(RomEntry(id = "quest", platformId = nes.id,
                uri = "content://x/quest", fileName = "quest.nes", displayName = "quest")))
            collections.createCollection("RPG")
        }
        fun rom() = runBlocking { activity.romRepository.getRomById("quest", nes.id)!! }
        val options = activity.gameOptionsViewModel

        options.openGameOptions("quest", nes.id, nes.id, null)
        awaitMain("options open") { options.gameOptionsState.value != null }
        // The open sheet freezes a snapshot of the drawn backdrop after a short settle.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); drawFrame() }
        val state = { options.gameOptionsState.value!! }
        options.setGameOptionsEditing(true)
        options.updateGameOptionsName("Star Quest")
        options.saveGameDisplayName()
        awaitMain("name saved") { !state().isSaving && state().game.customName != null }
        options.toggleFavorite("quest", nes.id)
        awaitMain("favourite") { state().game.isFavorite }
        val core = state().availableEmulators.first { it.coreName != null && !it.isDefault }
        options.selectEmulator(core)
        awaitMain("emulator") { state().selectedPlayerUniqueId != null }
        assertEquals(listOf("Star Quest", true, core.playerUniqueId), rom().let { listOf(it.customName, it.isFavorite, it.customPlayerUniqueId) })

        options.updateGameCollections(setOf(rpg.id), emptySet())
        assertEquals(emptyList<String>(), runBlocking { collections.getCollectionsForGame("quest", nes.id) }.map { it.name })
        options.dismissGameOptions()
        awaitMain("dismissed") { options.gameOptionsState.value == null }
        assertEquals(listOf("RPG"), runBlocking { collections.getCollectionsForGame("quest", nes.id) }.map { it.name })
    }
}
