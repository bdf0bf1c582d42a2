package com.obnelia.launcher.managers

import android.app.Application
import android.app.Service
import android.content.Intent
import android.os.Looper
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.R
import com.obnelia.launcher.data.repositories.TestAndroidKeyStore
import com.obnelia.launcher.services.WebUploadForegroundService
import com.obnelia.launcher.webupload.WebUploadServerState
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/**
 * The web upload server's foreground service, started from Settings › Network transfer: it shows its
 * notification and ends with its session.
 */
@RunWith(RobolectricTestRunner::class)
class ForegroundServicesJobTest {
    companion object {
        @BeforeClass @JvmStatic
        fun keyStore() = TestAndroidKeyStore.install()
    }

    init {
        ShadowChoreographer.setPaused(true)
    }

    private val app: Application = RuntimeEnvironment.getApplication()

    private fun awaitMain(what: String, done: () -> Boolean) {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out: $what")
    }

    private fun startedService(): Intent = shadowOf(app).nextStartedService

    /** Runs the service the program asked for, as the system would, and returns it. */
    private fun <T : Service> run(type: Class<T>, intent: Intent): T {
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get()
    }

    @Test
    fun webUploadSwitchStartsTheServiceWhichReportsAMissingLanAndStops() {
        val settings = Robolectric.buildActivity(MainActivity::class.java).setup().get().settingsViewModel
        settings.setWebUploadServerEnabled(true)
        val start = startedService()
        assertEquals(WebUploadForegroundService.ACTION_START, start.action)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(WebUploadServerState.Starting, settings.settingsUiState.value.webUploadServerState)

        val service = run(WebUploadForegroundService::class.java, start)
        assertEquals(app.getString(R.string.web_upload_notification_title),
            shadowOf(shadowOf(service).lastForegroundNotification).contentTitle)
        // This machine has no Wi-Fi or Ethernet LAN address that the server may be bound to.
        awaitMain("start settles") { shadowOf(service).isStoppedBySelf }
        assertEquals(WebUploadServerState.Error(app.getString(R.string.web_upload_error_no_network)),
            settings.settingsUiState.value.webUploadServerState)

        settings.setWebUploadServerEnabled(false)
        val stop = startedService()
        assertEquals(WebUploadForegroundService::class.java.name to WebUploadForegroundService.ACTION_STOP, stop.component!!.className to stop.action)
    }
}
