package com.obnelia.launcher.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import com.obnelia.launcher.R
import com.obnelia.launcher.managers.scraping.ScrapingPhase
import com.obnelia.launcher.managers.scraping.ScrapingSessionManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Keeps the process in the foreground while a scrape session runs, with a notification that
 * follows the session's progress. It stops itself once the session is no longer active.
 */
@AndroidEntryPoint(Service::class)
class ScrapingForegroundService : Hilt_ScrapingForegroundService() {
    @Inject
    lateinit var scrapingSessionManager: ScrapingSessionManager

    @Inject
    lateinit var applicationScope: CoroutineScope

    private var watchJob: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.scraping_batch_title), NotificationManager.IMPORTANCE_LOW),
        )
        val initial = buildNotification(scrapingSessionManager.state.value.phase)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, initial, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(NOTIFICATION_ID, initial)
        }
        if (watchJob?.isActive != true) {
            watchJob = applicationScope.launch {
                // Each progress step refreshes the notification; the first inactive state ends it.
                scrapingSessionManager.state.first { state ->
                    if (state.isActive) manager.notify(NOTIFICATION_ID, buildNotification(state.phase))
                    !state.isActive
                }
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        watchJob?.cancel()
        super.onDestroy()
    }

    private fun buildNotification(phase: ScrapingPhase): Notification {
        val builder = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_obnelia_logo)
            .setContentTitle(getString(R.string.scraping_batch_title))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
        if (phase is ScrapingPhase.Scraping) {
            builder.setContentText(getString(R.string.scraping_progress, phase.current, phase.total, phase.gameName))
                .setProgress(phase.total, phase.current, false)
        } else {
            builder.setProgress(0, 0, true)
        }
        return builder.build()
    }

    private companion object {
        const val CHANNEL_ID = "scraping"
        const val NOTIFICATION_ID = 4101
    }
}
