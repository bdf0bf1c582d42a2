package com.obnelia.launcher.utils

import android.app.Application
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.ui.home.EmulatorApp
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The platform wizard's detection: platform folders under a granted ROM root, their games and emulators. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlatformDetectionJobTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val root = File(app.filesDir, "Roms")

    private fun put(path: String) = File(root, path).apply { parentFile!!.mkdirs(); writeText(path) }

    @Test
    fun platformFoldersAreMatchedByNameOrShortNameCountedAndSorted() {
        put("nes/Star Quest (USA).nes")
        put("nes/Extras/Bonus (USA).zip")
        put("nes/notes.txt")
        put("nes/._Star Quest (USA).nes")
        put("MD/Sonic Bolt (USA).gen")
        put("MD/Sonic Bolt (Beta).gen")
        File(root, "snes").mkdirs()
        put("Music/song.nes")
        val catalogue = PlatformJsonRepository(app).also { runBlocking { it.initialize() } }
        val retroArch = EmulatorApp("RetroArch", "com.retroarch.aarch64", installed = true)

        val found = PlatformDetector.detectAvailablePlatformsForRoots(app, listOf(retroArch), listOf(FileTreeDocumentsProvider.treeUri(root)),
            platformJsonRepository = catalogue, excludedPatternsProvider = { if (it == "genesis") listOf("(beta)") else emptyList() })

        assertEquals(listOf("genesis" to 1, "nes" to 2, "snes" to 0), found.map { it.template.internalName to it.gameCount })
        assertEquals(listOf(true, true, true), found.map { it.hasEmulator })
        val nes = found[1]
        assertEquals(File(root, "nes").absolutePath, nes.romFolderLocations.single().subfolderDocId)
        assertEquals(retroArch, nes.emulatorApp)
    }
}
