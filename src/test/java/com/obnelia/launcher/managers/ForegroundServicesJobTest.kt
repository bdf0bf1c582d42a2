package com.obnelia.launcher.managers

import android.app.Application
import android.app.Service
import android.content.Intent
import android.os.Looper
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.R
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.managers.scraping.ScrapingPhase
import com.obnelia.launcher.services.ScrapingForegroundService
import com.obnelia.launcher.services.WebUploadForegroundService
import com.obnelia.launcher.utils.FileTreeDocumentsProvider
import com.obnelia.launcher.webupload.WebUploadServerState
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The foreground services the program starts: the web upload server from Settings › Network transfer and a
 * batch scrape from Settings › Scraping; each service shows its notification and ends with its session.
 */
@RunWith(RobolectricTestRunner::class)
class ForegroundServicesJobTest : AppTestSupport.AppTest() {
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun awaitMain(what: String, done: () -> Boolean) = AppTestSupport.awaitMain(what, 3000, 50, done = done)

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

    @Test
    fun batchScrapeRunsInTheScrapingServiceUntilTheSessionEnds() {
        // The scrapers' services point at a socket that holds each request until the test lets go, so the session
        // runs until then and ends by itself after.
        val held = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        val requests = Collections.synchronizedList(mutableListOf<Socket>())
        thread(isDaemon = true) { runCatching { while (true) requests += held.accept() } }
        val services = listOf("steamgriddb", "screenscraper", "thegamesdb", "igdb", "twitch")
        services.forEach { System.setProperty("obnelia.url.$it", "http://127.0.0.1:${held.localPort}/$it/") }
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val assets = File(app.filesDir, "Assets").apply { mkdirs() }
            activity.scrapingViewModel.setAssetsBasePath(FileTreeDocumentsProvider.treeUri(assets).toString())
            val snes = runBlocking {
                activity.platformRepository.addPlatform("snes", "SNES", "#000000", primaryEmulatorPackage = null).also {
                    activity.romRepository.syncPlatformRoms(it, listOf(RomEntry(id = "quest", platformId = it,
                        uri = "content://x/quest", fileName = "Unknown Quest.sfc", displayName = "Unknown Quest")))
                }
            }
            activity.scrapingViewModel.scrapeAllPlatforms(listOf(runBlocking { activity.platformRepository.getPlatformWithDetails(snes) }!!))
            awaitMain("request held") { requests.isNotEmpty() }

            val service = run(ScrapingForegroundService::class.java, startedService())
            assertTrue(activity.scrapingViewModel.sessionState.value.isActive)
            assertEquals(app.getString(R.string.scraping_batch_title),
                shadowOf(shadowOf(service).lastForegroundNotification).contentTitle)

            held.close()
            synchronized(requests) { requests.forEach(Socket::close) }
            awaitMain("session over") { shadowOf(service).isStoppedBySelf }
            val phase = activity.scrapingViewModel.sessionState.value.phase
            assertEquals(1, (phase as ScrapingPhase.Completed).summary.total)
        } finally {
            services.forEach { System.clearProperty("obnelia.url.$it") }
            held.close()
        }
    }
}
