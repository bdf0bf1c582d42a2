package com.obnelia.launcher.ui.home.viewmodels

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.data.repository.UserPlayerRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Settings › Emulators: a RetroArch core player the user adds to a platform is stored, becomes the platform's
 * emulator and is offered in its options; an edit changes the core, and a deleted player is no longer offered.
 */
@RunWith(RobolectricTestRunner::class)
class EmulatorPlayersJobTest : AppTestSupport.AppTest() {
    /** Runs a view model call that reports back through its onComplete and waits for that. */
    private fun complete(call: (() -> Unit) -> Unit) {
        var done = false
        call { done = true }
        AppTestSupport.awaitMain("completed", 3000) { done }
    }

    @Test
    fun addedCorePlayerIsStoredOfferedEditedAndDeleted() {
        val retroArch = "com.retroarch.aarch64"
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = retroArch
            applicationInfo = ApplicationInfo().apply { packageName = retroArch; nonLocalizedLabel = "RetroArch" }
        })
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The catalogue of players loads in the background at start; this waits for that load.
        runBlocking { activity.settingsViewModel.platformJsonRepository.initialize() }
        val platforms = activity.platformRepository
        val snes = runBlocking { platforms.addPlatform("snes", "SNES", "#000000", primaryEmulatorPackage = null) }
        val home = activity.homeViewModel
        val platformOptions = activity.platformOptionsViewModel
        fun options() = runBlocking { platformOptions.loadAvailableEmulators(snes, "snes", platforms.getPrimaryEmulator(snes)) }
        fun offered() = options().map { Triple(it.displayName, it.coreName, it.isDefault) }

        complete { home.addUserPlayerToPlatform(snes, "My RetroArch", retroArch,
            UserPlayerRepository.buildRetroArchAmStartArguments(retroArch, "bsnes"), it) }
        val player = options().single { it.isCustomPlayer }.playerUniqueId!!
        val primary = runBlocking { platforms.getPrimaryEmulator(snes) }!!
        assertEquals(Triple(retroArch, "bsnes", player), Triple(primary.emulatorPackage, primary.coreName, primary.playerUniqueId))
        assertEquals(listOf(Triple("My RetroArch (bsnes)", "bsnes", true), Triple("RetroArch (snes9x)", "snes9x", false)), offered())

        complete { home.updateUserPlayer(snes, player, "My RetroArch", retroArch,
            UserPlayerRepository.buildRetroArchAmStartArguments(retroArch, "snes9x_2010"), it) }
        assertEquals("snes9x_2010", runBlocking { platforms.getPrimaryEmulator(snes) }!!.coreName)
        assertEquals(Triple("My RetroArch (snes9x_2010)", "snes9x_2010", true), offered().first())

        complete { home.deleteUserPlayer(snes, player, it) }
        assertEquals(null, runBlocking { platforms.getPrimaryEmulator(snes) })
        assertEquals(emptyList<Any>(), offered())
    }
}
