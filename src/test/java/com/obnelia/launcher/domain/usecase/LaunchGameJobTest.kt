package com.obnelia.launcher.domain.usecase

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.repository.ObneLiaConfigRepository
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.repository.UserPlayerRepository
import com.obnelia.launcher.data.scanning.ScanActivityTracker
import com.obnelia.launcher.diagnostics.AppDiagnostics
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.launcher.EmulatorLauncher
import com.obnelia.launcher.launcher.UnifiedEmulatorLauncher
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Launching a game: the ROM's own player wins over the platform default, down to the intent started. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LaunchGameJobTest : AppTestSupport.DatabaseTest() {

    @Test
    fun romPlayerIsStartedBeforeThePlatformDefaultPlayer() = runBlocking {
        val catalogue = PlatformJsonRepository(app).also { it.initialize() }
        val diagnostics = AppDiagnostics(app, CoroutineScope(Dispatchers.Unconfined))
        val platforms = PlatformRepository(db)
        val roms = RomRepository(db, app.contentResolver, ScanActivityTracker())
        val players = UserPlayerRepository(db.userPlayerDao())
        val unified = UnifiedEmulatorLauncher(app, catalogue, diagnostics)
        val launch = LaunchGameUseCase(app, platforms, roms, EmulatorLauncher(app, catalogue, unified, diagnostics), unified,
            AppEventBus(), catalogue, ObneLiaConfigRepository(app, catalogue), players)
        val retroArch = ComponentName("com.retroarch.aarch64", "com.retroarch.browser.retroactivity.RetroActivityFuture")
        val viewer = ComponentName("org.example.nesview", "org.example.nesview.Play")
        listOf(retroArch, viewer).forEach { shadowOf(app.packageManager).addActivityIfNotPresent(it) }
        val nes = platforms.addPlatformWithFolderLocations(internalName = "nes", displayName = "NES", colorHex = "#FF0000",
            primaryEmulatorPackage = "com.retroarch.aarch64", primaryPlayerUniqueId = "nes.ra64.nestopia")
        val own = players.addUserPlayer(nes, "NES View", "org.example.nesview", "-n org.example.nesview/.Play\n-a android.intent.action.VIEW\n-d {file.uri}")
        catalogue.registerUserPlayers(listOf(players.toPlayer(own)))
        val rom = Uri.fromFile(File(app.filesDir, "Star Quest (USA).nes").apply { writeText("rom") })
        roms.syncPlatformRoms(nes, listOf(
            RomEntry(id = "own", platformId = nes, uri = rom.toString(), fileName = "Star Quest (USA).nes", displayName = "Star Quest", customPlayerUniqueId = own.uniqueId),
            RomEntry(id = "plain", platformId = nes, uri = rom.toString(), fileName = "Star Quest (USA).nes", displayName = "Star Quest"),
        ))

        assertEquals(EmulatorLauncher.LaunchResult.Success, launch(rom.toString(), nes, romId = "own"))
        val first = shadowOf(app).nextStartedActivity
        assertEquals(EmulatorLauncher.LaunchResult.Success, launch(rom.toString(), nes, romId = "plain"))
        val second = shadowOf(app).nextStartedActivity

        assertEquals(listOf<Any?>(viewer, Intent.ACTION_VIEW, rom), listOf(first.component, first.action, first.data))
        assertEquals(retroArch, second.component)
        assertEquals("/data/data/com.retroarch.aarch64/cores/nestopia_libretro_android.so", second.getStringExtra("LIBRETRO"))
    }
}
