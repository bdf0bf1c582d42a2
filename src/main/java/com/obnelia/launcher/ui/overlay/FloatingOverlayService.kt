package com.obnelia.launcher.ui.overlay

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.BrightnessSliderOverlay
import com.obnelia.launcher.ui.home.BrightnessState
import com.obnelia.launcher.ui.home.VolumeRow
import com.obnelia.launcher.ui.home.VolumeScreen
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Shows the volume and brightness levels over other apps while a hotkey changes them with the
 * launcher in the background. Each show restarts a short hide timer; the window is removed and the
 * service stops when it runs out.
 */
class FloatingOverlayService : Service() {
    private val handler = Handler(Looper.getMainLooper())
    private var host: OverlayWindowHost? = null
    private val hideRunnable = Runnable {
        host?.hide()
        host = null
        content.value = null
        stopSelf()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (content.value == null || !Settings.canDrawOverlays(this)) {
            stopSelf()
            return START_NOT_STICKY
        }
        if (host == null) {
            host = OverlayWindowHost(this, focusable = false).also { it.show { FloatingLevels() } }
        }
        handler.removeCallbacks(hideRunnable)
        handler.postDelayed(hideRunnable, HIDE_DELAY_MS)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(hideRunnable)
        host?.hide()
        host = null
        super.onDestroy()
    }

    internal sealed interface FloatingContent {
        data class Volume(val rows: List<VolumeRow>) : FloatingContent
        data class Brightness(val value: Int, val max: Int) : FloatingContent
    }

    companion object {
        private const val TAG = "FloatingOverlayService"
        private const val HIDE_DELAY_MS = 1_500L

        private val content = MutableStateFlow<FloatingContent?>(null)

        internal fun showVolumeRows(context: Context, rows: List<VolumeRow>) = show(context, FloatingContent.Volume(rows))

        fun showBrightness(context: Context, value: Int, max: Int) = show(context, FloatingContent.Brightness(value, max))

        private fun show(context: Context, next: FloatingContent) {
            content.value = next
            runCatching { context.startService(Intent(context, FloatingOverlayService::class.java)) }
                .onFailure { Log.w(TAG, "Floating overlay not started", it) }
        }

        @Composable
        private fun FloatingLevels() {
            val current by content.collectAsState()
            when (val shown = current) {
                is FloatingContent.Brightness ->
                    BrightnessSliderOverlay(BrightnessState(currentBrightness = shown.value, maxBrightness = shown.max, isVisible = true))
                is FloatingContent.Volume -> VolumePanel(shown.rows)
                null -> Unit
            }
        }

        @Composable
        private fun VolumePanel(rows: List<VolumeRow>) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Column(
                    modifier = Modifier
                        .background(Color.Black.copy(alpha = 0.75f), RoundedCornerShape(12.dp))
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    rows.forEach { row ->
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            Text(
                                text = when (row.screen) {
                                    VolumeScreen.Secondary -> stringResource(R.string.volume_overlay_secondary_screen)
                                    VolumeScreen.Primary -> stringResource(R.string.volume_overlay_primary_screen)
                                    VolumeScreen.Single -> stringResource(R.string.volume_overlay_content_description)
                                },
                                color = if (row.isActive) Color.White else Color.White.copy(alpha = 0.6f),
                            )
                            LinearProgressIndicator(
                                progress = { if (row.maxVolume > 0) row.currentVolume.toFloat() / row.maxVolume else 0f },
                                modifier = Modifier.width(160.dp),
                                color = Color.White,
                                trackColor = Color.White.copy(alpha = 0.25f),
                            )
                        }
                    }
                }
            }
        }
    }
}
