package com.obnelia.launcher.managers

import android.app.ActivityOptions
import android.view.KeyEvent
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.AppTestSupport.idle
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.SecondaryDisplayActivity
import com.obnelia.launcher.audio.BackgroundMusicManager.FocusedGameKey
import com.obnelia.launcher.data.preferences.DualScreenPreferences
import com.obnelia.launcher.managers.DualScreenManager.SwapConfig
import com.obnelia.launcher.ui.home.BrowsingLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplayManager

/** Dual screen: a second display and the setting start the secondary home there; swapping is kept; the focused game is published. */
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
}
