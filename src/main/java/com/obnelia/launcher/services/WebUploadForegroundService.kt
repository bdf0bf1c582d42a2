package com.obnelia.launcher.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import com.obnelia.launcher.R
import com.obnelia.launcher.managers.WebUploadServerManager
import com.obnelia.launcher.webupload.WebUploadServerState
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Foreground owner of the web upload server's lifetime. The start action starts the server
 * through [WebUploadServerManager] and shows its address; the stop action (also the
 * notification's Stop button, the idle watchdog and a network change) stops it and ends the
 * service.
 */
@AndroidEntryPoint(Service::class)
class WebUploadForegroundService : Hilt_WebUploadForegroundService() {
    @Inject
    lateinit var serverManager: WebUploadServerManager

    @Inject
    lateinit var applicationScope: CoroutineScope

    /** Raised by each start request, so a stop that waited behind a newer start is dropped. */
    private val startSerial = AtomicLong(0)
    private var stateJob: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_STOP -> {
                val serial = startSerial.get()
                val generation =
                    if (intent.hasExtra(EXTRA_NETWORK_GENERATION)) intent.getLongExtra(EXTRA_NETWORK_GENERATION, 0L) else null
                applicationScope.launch {
                    val stopped = serverManager.stopServer(
                        expectedNetworkGeneration = generation,
                        isStillRequested = { startSerial.get() == serial },
                    )
                    if (stopped) finish()
                }
            }
            else -> {
                startSerial.incrementAndGet()
                enterForeground()
                applicationScope.launch {
                    if (!serverManager.startServer()) finish()
                }
            }
        }
        return START_NOT_STICKY
    }

    private fun enterForeground() {
        val manager = getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.web_upload_notification_title), NotificationManager.IMPORTANCE_LOW),
        )
        val notification = buildNotification(serverManager.state.value)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        if (stateJob?.isActive != true) {
            stateJob = applicationScope.launch {
                serverManager.state.collect { state -> manager.notify(NOTIFICATION_ID, buildNotification(state)) }
            }
        }
    }

    private fun finish() {
        stateJob?.cancel()
        stateJob = null
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onDestroy() {
        stateJob?.cancel()
        super.onDestroy()
    }

    private fun buildNotification(state: WebUploadServerState): Notification {
        val stopIntent = PendingIntent.getService(
            this,
            0,
            Intent(this, WebUploadForegroundService::class.java).setAction(ACTION_STOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val text = when (state) {
            is WebUploadServerState.Running -> getString(R.string.web_upload_notification_running) + " " + state.url
            is WebUploadServerState.Error -> state.message
            else -> getString(R.string.web_upload_notification_starting)
        }
        return Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_obnelia_logo)
            .setContentTitle(getString(R.string.web_upload_notification_title))
            .setContentText(text)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .addAction(
                Notification.Action.Builder(null, getString(R.string.web_upload_notification_stop), stopIntent).build(),
            )
            .build()
    }

    companion object {
        const val ACTION_START = "com.obnelia.launcher.action.WEB_UPLOAD_START"
        const val ACTION_STOP = "com.obnelia.launcher.action.WEB_UPLOAD_STOP"
        const val EXTRA_NETWORK_GENERATION = "com.obnelia.launcher.extra.WEB_UPLOAD_NETWORK_GENERATION"
        private const val CHANNEL_ID = "web_upload"
        private const val NOTIFICATION_ID = 4102
    }
}
