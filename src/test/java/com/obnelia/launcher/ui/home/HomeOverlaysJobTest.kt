package com.obnelia.launcher.ui.home

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.KeyEvent
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.AppTestSupport.press
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.R
import com.obnelia.launcher.managers.GameNavigation
import com.obnelia.launcher.managers.PlatformNavigationDirection
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Overlays and followers of the home screen: the platform options sheet, the second screen's game navigation, the random game roulette. */
@RunWith(RobolectricTestRunner::class)
class HomeOverlaysJobTest : AppTestSupport.AppTest() {
    private val retroArch = ComponentName("com.retroarch.aarch64", "com.retroarch.browser.retroactivity.RetroActivityFuture")

    /** Home on the platform browser, with NES games and RetroArch installed. */
    private fun startHome(): MainActivity {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            installPackage(PackageInfo().apply { packageName = retroArch.packageName })
            addActivityIfNotPresent(retroArch)
        }
        val activity = AppTestSupport.startHome("nes/Rally (Europe).nes", "nes/Star Quest (USA).nes")
        activity.settingsViewModel.setEnablePlatformBrowser(true)
        AppTestSupport.idle(1000)
        return activity
    }

    @Test
    fun selectInThePlatformBrowserOpensThePlatformOptionsAndTheEmulatorChosenThereIsSaved() {
        val activity = startHome()
        val options = activity.platformOptionsViewModel
        val root = activity.window.decorView
        AppTestSupport.awaitClock {
            if (options.platformOptionsState.value == null) press(activity, KeyEvent.KEYCODE_BUTTON_SELECT)
            options.platformOptionsState.value
        }
        val state = { options.platformOptionsState.value!! }
        val emulators = state().availableEmulators
        val chosen = emulators.first { it.playerUniqueId != state().selectedEmulatorUniqueId }
        // The sheet's emulator dropdown shows the platform's player (none yet); its menu lists the players.
        val button = emulators.firstOrNull { it.playerUniqueId == state().selectedEmulatorUniqueId }?.displayName
            ?: activity.getString(R.string.platform_options_emulator_dropdown_label)
        AppTestSupport.awaitClock { button.takeIf { it in AppTestSupport.texts(root) } }
        AppTestSupport.click(root, button)
        AppTestSupport.awaitClock { chosen.displayName.takeIf { it in AppTestSupport.texts(root) } }
        AppTestSupport.click(root, chosen.displayName)

        AppTestSupport.awaitClock { state().selectedEmulatorUniqueId.takeIf { it == chosen.playerUniqueId } }
        val primary = runBlocking { activity.platformRepository.getPrimaryEmulator(state().platform.platform.id)!! }
        assertEquals(listOf(chosen.packageName, chosen.coreName), listOf(primary.emulatorPackage, primary.coreName))
    }

    @Test
    fun aDpadMoveOnHomeReachesTheSecondScreensGameNavigation() {
        val activity = startHome()
        val home = activity.homeViewModel
        val games = home.homeUiState.value.games
        AppTestSupport.awaitClock {
            if (home.browsingLevel.value == BrowsingLevel.Platforms) press(activity, KeyEvent.KEYCODE_BUTTON_A)
            activity.dualScreenManager.activeGame.value
        }
        AppTestSupport.idle(1000) // the games fade in
        AppTestSupport.awaitClock {
            if (home.homeSessionStore.activeGameIndex.value == 0) press(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
            activity.dualScreenManager.activeGame.value?.navigation
        }
        assertEquals(
            GameNavigation(games[0].id, games[1].id, PlatformNavigationDirection.Right),
            activity.dualScreenManager.activeGame.value!!.navigation,
        )
    }

    @Test
    fun theRandomButtonOnThePlatformBrowserSpinsTheReelAndLaunchesTheGameItLandsOn() {
        val activity = startHome()
        val nes = activity.homeViewModel.homeUiState.value.games.first().platformId!!
        runBlocking { activity.platformRepository.updatePrimaryEmulator(nes, retroArch.packageName, "nestopia", "nes.ra64.nestopia") }
        val roms = activity.homeViewModel.homeUiState.value.games.map { it.romUri }
        // L1, the left one of the buttons opposite to the platform switch, asks for a random game once the
        // browser has counted the platform's games; the reel spins and lands on the game, which is launched.
        var step = 0
        val started = AppTestSupport.awaitClock {
            if (step++ % 20 == 0) press(activity, KeyEvent.KEYCODE_BUTTON_L1)
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        }
        assertEquals(retroArch, started.component)
        assertEquals(Intent.ACTION_MAIN, started.action)
        assertTrue(started.getStringExtra("ROM") in roms)
    }
}
