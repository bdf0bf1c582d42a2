package com.obnelia.launcher.managers

import android.app.Application
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repositories.UpdateRepository
import com.obnelia.launcher.di.NetworkModule
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The update check against the replacement server's GitHub releases API. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AutoUpdateManagerTest {
    private val server = AppTestSupport.startStubServer()
    private val updates = UpdateRepository(OkHttpClient(), NetworkModule.provideMoshi())
    private val settings = AppSettingsRepository(RuntimeEnvironment.getApplication())

    @After
    fun stop() {
        AppTestSupport.stopStubServer(server)
    }

    @Test
    fun dailyCheckReportsTheNewerReleaseWithItsApkAndThenWaitsADay() = runBlocking {
        val manager = coroutineScope { AutoUpdateManager(updates, settings, this).also { it.checkForUpdatesIfNeeded() } }

        val found = manager.updateResult.value!!
        coroutineScope { AutoUpdateManager(updates, settings, this).also { it.checkForUpdatesIfNeeded() } }.let {
            assertNull("a second check within 24 h is skipped", it.updateResult.value)
        }
        assertEquals("0.7.0", found.latestVersion)
        assertTrue(found.isNewer)
        assertEquals("New themes and fixes.", found.releaseNotes)
        assertTrue(found.downloadUrl!!.endsWith("/github/download/0.7.0/launcher-0.7.0.apk"))
        assertTrue(settings.lastAutoUpdateCheck.value > 0L)
        assertTrue("an unknown repository is a failure, not a throw", updates.fetchLatestRelease("nobody/none").isFailure)
    }
}
