package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.AppTestSupport.idle
import com.obnelia.launcher.ui.home.retroachievements.RetroAchievementsUiState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The game achievements overlay of a library game: matched, synced from the replacement server, summed up. */
@RunWith(RobolectricTestRunner::class)
class RetroAchievementsOverlayJobTest : AppTestSupport.ServerAppTest() {
    @Test
    fun overlayOfALibraryGameShowsItsAchievementsAndTheUsersProgress() {
        val (main, nes) = AppTestSupport.startWithAchievementsGame(server)
        idle(500)

        val overlay = main.retroAchievementsOverlayViewModel
        overlay.openGameAchievementsOverlay("quest", nes.id, "Star Quest")
        val loaded = AppTestSupport.await {
            overlay.gameAchievementsOverlayState.value?.achievements as? RetroAchievementsUiState.Loaded
        }

        val header = loaded.header
        assertEquals(listOf(101, 1, 1, 2, 5, 30), listOf(header.raGameId, header.earned, header.earnedHardcore, header.total, header.pointsEarned, header.pointsTotal))
        assertEquals("Lift Off" to true, header.latestUnlock!!.title to header.latestUnlock!!.hardcore)
        assertEquals(listOf("Lift Off", "Home Again"), loaded.achievements.map { it.title })
    }
}
