package com.obnelia.launcher.managers

import android.app.Activity
import android.app.ActivityOptions
import android.content.ComponentName
import android.view.KeyEvent
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.AppTestSupport.idle
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.SecondaryDisplayActivity
import com.obnelia.launcher.audio.BackgroundMusicManager.FocusedGameKey
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.data.preferences.DualScreenPreferences
import com.obnelia.launcher.managers.DualScreenManager.SwapConfig
import com.obnelia.launcher.ui.home.BrowsingLevel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplayManager

/** Dual screen: a second display and the setting start the secondary home there; swapping is kept and moves home; the focused game is published. */
@RunWith(RobolectricTestRunner::class)
class DualScreenJobTest : AppTestSupport.AppTest() {
    @Test
    fun enablingOnASecondDisplayStartsTheSecondaryHomeThereAndTheSwapIsKept() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }.get()
        val displayId = ShadowDisplayManager.addDisplay("w640dp-h480dp")
        idle(500)

        main.settingsViewModel.setDualScreenEnabled(true)
        idle(500)
        val started = shadowOf(main).nextStartedActivityForResult

        assertEquals(SecondaryDisplayActivity::class.java.name, started.intent.component?.className)
        assertEquals(displayId, ActivityOptions.fromBundle(started.options).launchDisplayId)
        val manager = main.dualScreenManager
        assertTrue(manager.isSecondScreenConnected.value)

        Robolectric.buildActivity(SecondaryDisplayActivity::class.java, started.intent).setup()
        idle(500)
        main.settingsViewModel.toggleSwapScreens()

        assertEquals(SwapConfig.HomeOnSecondary, manager.activeScreenMode.value)
        val preferences = DualScreenPreferences(RuntimeEnvironment.getApplication())
        assertTrue(preferences.isDualScreenEnabled() && preferences.isScreenSwapped())
    }

    @Test
    fun withThePlatformBrowserOffTheFocusedGameReachesTheSecondScreenAndTheMusic() {
        // The platform browser is off by default: home shows the first platform's games.
        val main = AppTestSupport.startHome("nes/Rally (Europe).nes", "nes/Star Quest (USA).nes")
        val manager = main.dualScreenManager
        val games = main.homeViewModel.homeUiState.value.games
        // Keys reach the games view once the screen is interactive.
        AppTestSupport.awaitClock {
            if (manager.activeGame.value?.romId != games[1].id) AppTestSupport.press(main, KeyEvent.KEYCODE_DPAD_RIGHT)
            manager.activeGame.value?.takeIf { it.romId == games[1].id }
        }
        // The music follows once the focus has settled.
        val focused = FocusedGameKey(games[1].id, games[1].platformId!!)
        AppTestSupport.awaitClock { main.backgroundMusicManager.focusedGame.value?.takeIf { it == focused } }
        assertEquals(BrowsingLevel.Games, manager.browsingLevel.value)
    }

    @Test
    fun afterASwapTheSecondDisplayShowsHomeAndStartsItsGamesThereAndSwappingBackBringsHomeBack() {
        val app = RuntimeEnvironment.getApplication()
        val retroArch = ComponentName("com.retroarch.aarch64", "com.retroarch.browser.retroactivity.RetroActivityFuture")
        shadowOf(app.packageManager).addActivityIfNotPresent(retroArch)
        val main = AppTestSupport.startHome("nes/Rally (Europe).nes", "nes/Star Quest (USA).nes")
        val nes = main.homeViewModel.homeUiState.value.currentPlatformId!!
        runBlocking {
            main.homeViewModel.platformRepository.updatePrimaryEmulator(nes, retroArch.packageName, null, "nes.ra64.nestopia")
            main.homeViewModel.platformRepository.setPlatformDisplayPreference(nes, DisplayPreference.SECONDARY)
        }
        val displayId = ShadowDisplayManager.addDisplay("w640dp-h480dp")
        main.settingsViewModel.setDualScreenEnabled(true)
        idle(500)
        val secondary = Robolectric.buildActivity(SecondaryDisplayActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        idle(500)
        fun texts(activity: Activity) = AppTestSupport.texts(activity.window.decorView)
        // The wall: the card of the focused game and its platform.
        val wall = listOf("Star Quest", "NES")

        main.settingsViewModel.toggleSwapScreens()
        // The second display lists the platform's games: the controller's keys, which go to the display that shows home, step to the second.
        AppTestSupport.awaitClock {
            if (texts(main) != wall) AppTestSupport.press(main, KeyEvent.KEYCODE_DPAD_RIGHT)
            true.takeIf { "Star Quest" in texts(secondary.get()) && texts(main) == wall }
        }
        // A confirm there starts the game on the second display.
        AppTestSupport.press(main, KeyEvent.KEYCODE_BUTTON_A)
        val started = AppTestSupport.awaitClock { shadowOf(app).nextStartedActivityForResult?.takeIf { it.intent.component == retroArch } }
        assertTrue(started.intent.getStringExtra("ROM")!!.endsWith("Star%20Quest%20(USA).nes"))
        assertEquals(displayId, ActivityOptions.fromBundle(started.options).launchDisplayId)

        // Back from the game home returns to the second display; swapping back puts it on the main one.
        secondary.pause().resume()
        main.settingsViewModel.toggleSwapScreens()
        AppTestSupport.awaitClock { true.takeIf { texts(secondary.get()) == wall && "Star Quest" in texts(main) && texts(main) != wall } }
    }
}
