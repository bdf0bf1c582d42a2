package com.obnelia.launcher.ui.home.strategies

import android.content.Intent
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.ui.home.ExternalNavRequests
import com.obnelia.launcher.ui.home.GameViewMode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The carousel's focused card sums up its game's RetroAchievements progress, synced from the replacement server. */
@RunWith(RobolectricTestRunner::class)
class CarouselAchievementsJobTest : AppTestSupport.ServerAppTest() {
    @Test
    fun theFocusedCarouselCardShowsItsGamesAchievementProgress() {
        val (main, nes) = AppTestSupport.startWithAchievementsGame(server)
        main.settingsViewModel.setGameViewMode(GameViewMode.Carousel)
        // A navigate intent enters NES, as the second screen does.
        ExternalNavRequests.request(MainActivity.externalNavRequestFrom(Intent(MainActivity.ACTION_NAVIGATE)
            .putExtra(MainActivity.EXTRA_NAV_TARGET, MainActivity.NAV_TARGET_PLATFORM).putExtra(MainActivity.EXTRA_PLATFORM_ID, nes.id), true)!!)

        // Once the game's progress has synced, its card sums it up under the title: the score line and the latest unlock.
        val shown = AppTestSupport.awaitClock {
            AppTestSupport.texts(main.window.decorView).takeIf { "1 / 2 · 50%" in it && "Lift Off" in it }
        }
        assertEquals(listOf("Star Quest", "1 / 2 · 50%"), shown.take(2))
    }
}
