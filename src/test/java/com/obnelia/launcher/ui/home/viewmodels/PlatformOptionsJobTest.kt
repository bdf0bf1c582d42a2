package com.obnelia.launcher.ui.home.viewmodels

import android.content.pm.PackageInfo
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.data.PlatformDatabase
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.models.DisplayPreference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Platform options of the running app: a player with its own am-start arguments, the chosen emulator and display saved. */
@RunWith(RobolectricTestRunner::class)
class PlatformOptionsJobTest : AppTestSupport.AppTest() {
    @Test
    fun emulatorPlayerAndDisplayOfAPlatformAreSaved() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.retroarch.aarch64" })
        // Created only: the view models come from the activity's Hilt graph; the screen isn't drawn.
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val platforms = activity.platformRepository
        val nes = Platform(internalName = "nes", displayName = "NES", colorHex = "#000000", order = 0)
        runBlocking { PlatformDatabase.getDatabase(app).platformDao().insert(nes) }
        val args = "-e ROM {file.path} -e LIBRETRO /data/data/com.retroarch.aarch64/cores/mesen_libretro_android.so"
        var added = false
        activity.homeViewModel.addUserPlayerToPlatform(nes.id, "Mine", "com.retroarch.aarch64", args) { added = true }
        AppTestSupport.awaitMain("player added") { added }

        val options = activity.platformOptionsViewModel
        options.openPlatformOptions(runBlocking { platforms.getPlatformWithDetails(nes.id)!! })
        AppTestSupport.awaitMain("options open") { options.platformOptionsState.value != null }
        val state = { options.platformOptionsState.value!! }
        assertEquals(state().availableEmulators.single { it.isCustomPlayer }.playerUniqueId, state().selectedEmulatorUniqueId)

        val core = state().availableEmulators.first { !it.isCustomPlayer && it.coreName != null }
        options.selectEmulator(core)
        options.setDisplayPreference(DisplayPreference.SECONDARY)
        AppTestSupport.awaitMain("saved") { state().selectedEmulatorUniqueId == core.playerUniqueId && state().displayPreference != null }
        val primary = runBlocking { platforms.getPrimaryEmulator(nes.id)!! }
        assertEquals(listOf(core.packageName, core.coreName, core.playerUniqueId), listOf(primary.emulatorPackage, primary.coreName, primary.playerUniqueId))
        assertEquals(DisplayPreference.SECONDARY, runBlocking { platforms.getDisplayPreference(nes.id) })

        var stored: String? = null
        activity.homeViewModel.getCustomPlatformAmStartArguments(nes.id) { stored = it }
        AppTestSupport.awaitMain("arguments read") { stored != null }
        assertEquals(args, stored)
    }

    @Test
    fun platformMetadataSavedDuringAnExtensionEditKeepsTheNewExtensions() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val platforms = activity.platformRepository
        val nes = Platform(internalName = "nes", displayName = "NES", colorHex = "#000000", order = 0)
        runBlocking { PlatformDatabase.getDatabase(app).platformDao().insert(nes) }
        val details = runBlocking { platforms.getPlatformWithDetails(nes.id)!! }

        // A write held open on the database (a scan's, say) keeps the extension edit in flight while the metadata is saved:
        // neither edit can write the row until it ends.
        val db = AppTestSupport.database().openHelper.writableDatabase
        db.beginTransactionNonExclusive()
        activity.homeViewModel.updateCustomPlatformFields(nes.id, "nes,fds", "zip", "")
        val saved = activity.homeViewModel.updatePlatform(details, displayName = "Famicom", emulatorPackage = "", coreName = null, aspectRatio = 1f,
            backgroundUri = null, logoUri = null, iconUri = null, backgroundMusicUri = null, includeSubfolders = true, displayPreference = null)
        Thread.sleep(2000)
        db.endTransaction()

        val stored = { runBlocking { platforms.getPlatformById(nes.id)!! } }
        AppTestSupport.awaitMain("extension fields stored") { saved.isCompleted && stored().customExtensions != null }
        assertEquals(listOf("Famicom", "nes,fds", "zip"), stored().let { listOf(it.displayName, it.customExtensions, it.excludedExtensions) })
    }
}
