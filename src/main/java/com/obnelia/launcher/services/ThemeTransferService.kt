package com.obnelia.launcher.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import com.obnelia.launcher.R
import com.obnelia.launcher.data.themes.ThemeTransfer
import com.obnelia.launcher.data.themes.ThemeTransferManager
import com.obnelia.launcher.ui.home.settings.sections.themeTransferText
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Keeps theme downloads running in the foreground. The notification shows the first active
 * transfer with a Cancel button; the service stops once no transfer is active.
 */
@AndroidEntryPoint(Service::class)
class ThemeTransferService : Hilt_ThemeTransferService() {
    @Inject
    lateinit var transfers: ThemeTransferManager

    @Inject
    lateinit var scope: CoroutineScope

    private var watchJob: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_CANCEL) {
            intent.getStringExtra(EXTRA_ID)?.let(transfers::cancel)
        }
        val manager = getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.theme_transfer_channel), NotificationManager.IMPORTANCE_LOW),
        )
        val notification = buildNotification(firstActive())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        if (watchJob?.isActive != true) {
            watchJob = scope.launch {
                transfers.transfers.collect { all ->
                    val active = all.values.firstOrNull { it.active }
                    if (active == null) {
                        stopForeground(STOP_FOREGROUND_REMOVE)
                        stopSelf()
                        watchJob?.cancel()
                    } else {
                        manager.notify(NOTIFICATION_ID, buildNotification(active))
                    }
                }
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        watchJob?.cancel()
        super.onDestroy()
    }

    private fun firstActive(): ThemeTransfer? = transfers.transfers.value.values.firstOrNull { it.active }

    private fun buildNotification(transfer: ThemeTransfer?): Notification {
        val builder = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_obnelia_logo)
            .setContentTitle(transfer?.entry?.name ?: getString(R.string.theme_transfer_channel))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
        if (transfer != null) {
            builder.setContentText(themeTransferText(this, transfer))
            val fraction = transfer.progress.fraction
            if (fraction != null) builder.setProgress(100, (fraction * 100).toInt(), false) else builder.setProgress(0, 0, true)
            if (transfer.canCancel) {
                val cancelIntent = PendingIntent.getService(
                    this,
                    transfer.entry.id.hashCode(),
                    Intent(this, ThemeTransferService::class.java).setAction(ACTION_CANCEL).putExtra(EXTRA_ID, transfer.entry.id),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                )
                builder.addAction(Notification.Action.Builder(null, getString(R.string.theme_transfer_cancel), cancelIntent).build())
            }
        }
        return builder.build()
    }

    companion object {
        private const val CHANNEL_ID = "theme_transfer"
        private const val NOTIFICATION_ID = 4103
        private const val ACTION_CANCEL = "com.obnelia.launcher.action.THEME_TRANSFER_CANCEL"
        private const val EXTRA_ID = "com.obnelia.launcher.extra.THEME_TRANSFER_ID"

        /** Starts (or refreshes) the foreground service for the current transfers. */
        fun start(context: Context) {
            context.startForegroundService(Intent(context, ThemeTransferService::class.java))
        }
    }
}
