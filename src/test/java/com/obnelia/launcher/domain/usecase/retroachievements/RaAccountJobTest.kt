package com.obnelia.launcher.domain.usecase.retroachievements

import android.app.Application
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.data.repositories.RetroAchievementsRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repositories.TestAndroidKeyStore
import com.obnelia.launcher.data.retroachievements.NotAuthenticatedException
import com.obnelia.launcher.data.retroachievements.RetroAchievementsProviderImpl
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Connecting a RetroAchievements account: stored credentials, the profile test against the replacement server, disconnect. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RaAccountJobTest : AppTestSupport.DatabaseTest() {
    private val server = AppTestSupport.startStubServer()

    @After
    fun stop() = AppTestSupport.stopStubServer(server)

    private fun repository(settings: ScrapingSettingsRepository) =
        RetroAchievementsRepository(db.retroAchievementsDao(), RetroAchievementsProviderImpl(settings, OkHttpClient()), settings)

    @Test
    fun accountIsStoredItsProfileFetchedAndAWrongKeyOrDisconnectFails() = runBlocking {
        TestAndroidKeyStore.install()
        val settings = ScrapingSettingsRepository(app).apply {
            setRetroAchievementsUsername("tester")
            setApiKey("retroachievements", "ra-test-key")
        }
        val summary = GetRaUserSummaryUseCase(repository(settings))

        val profile = summary(force = true).getOrThrow()

        assertEquals(listOf<Any?>("tester", 5, 70, 6, "Play it again"),
            listOf(profile.username, profile.totalPoints, profile.totalSoftcorePoints, profile.totalTruePoints, profile.motto))
        assertEquals(listOf("Star Quest", "Castle of Echoes"), profile.recentlyPlayed.map { it.title })
        assertEquals(RetroAchievementsRepository.Credentials("tester", "ra-test-key"), repository(ScrapingSettingsRepository(app)).getCredentials())
        assertEquals(profile, summary().getOrThrow())

        settings.setApiKey("retroachievements", "wrong-key")
        assertTrue(summary(force = true).isFailure)
        settings.clearRetroAchievementsCredentials()
        assertTrue(summary(force = true).exceptionOrNull() is NotAuthenticatedException)
    }
}
