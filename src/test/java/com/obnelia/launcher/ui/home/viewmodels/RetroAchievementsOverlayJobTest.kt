package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.AppTestSupport.idle
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.retroachievements.RetroAchievementsProviderImpl
import com.obnelia.launcher.ui.home.retroachievements.RetroAchievementsUiState
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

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

    @Test
    fun gameInfoWithTheUsersProgressCarriesTheCompletionPercentages() = runBlocking {
        val settings = ScrapingSettingsRepository(RuntimeEnvironment.getApplication()).apply {
            setRetroAchievementsUsername("tester")
            setApiKey("retroachievements", "ra-test-key")
        }
        val progress = RetroAchievementsProviderImpl(settings, OkHttpClient()).getGameInfoAndUserProgress("tester", 101).getOrThrow()

        // The server sends "50.00%" for one of two achievements, in either mode.
        assertEquals(50.0 to 50.0, progress.userCompletionPercent to progress.userCompletionHardcorePercent)
    }
}
