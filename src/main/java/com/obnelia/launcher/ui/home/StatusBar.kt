/*
 * Draws a compact launcher chip that shows Wi-Fi signal, battery and clock from left to right.
 * Each item keeps its own Compose state and refreshes it on its own schedule. The clock rebuilds
 * its text every second. The battery item listens for battery-changed broadcasts while it is in
 * composition. The Wi-Fi item polls the system service every five seconds. All three tint their
 * content from the current content color at reduced alpha, and they share no state.
 */
package com.obnelia.launcher.ui.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.text.format.DateFormat
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SignalWifi0Bar
import androidx.compose.material.icons.filled.SignalWifi4Bar
import androidx.compose.material.icons.filled.SignalWifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.components.BatteryGlyph
import com.obnelia.launcher.ui.components.BatteryVisualState
import com.obnelia.launcher.ui.components.batteryVisualState
import com.obnelia.launcher.ui.designsystem.style.ChromeSurfaceRole
import com.obnelia.launcher.ui.designsystem.style.LauncherChromeChip
import com.obnelia.launcher.ui.theme.TimeFormat
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val STATUS_BAR_CHIP_PADDING_HORIZONTAL = 14.dp
private val STATUS_BAR_CHIP_PADDING_VERTICAL = 6.dp
private val STATUS_BAR_ITEM_GAP = 8.dp
private const val STATUS_BAR_CONTENT_ALPHA = 0.9f
/**
 * Used for the plain battery fill and for the Normal-state charging fill; Charging and Low use the
 * stronger 0.5 alpha below.
 */
private const val STATUS_BAR_BATTERY_FILL_ALPHA = 0.3f
private const val STATUS_BAR_BATTERY_CHARGING_FILL_ALPHA = 0.5f

@Composable
fun StatusBar(
  modifier: Modifier = Modifier,
  format: TimeFormat = TimeFormat.System,
) {
  LauncherChromeChip(
    role = ChromeSurfaceRole.Chrome,
    modifier = modifier,
  ) {
    Row(
      modifier =
        Modifier.padding(
          horizontal = STATUS_BAR_CHIP_PADDING_HORIZONTAL,
          vertical = STATUS_BAR_CHIP_PADDING_VERTICAL,
        ),
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.spacedBy(STATUS_BAR_ITEM_GAP),
    ) {
      WifiStatus()
      BatteryStatus()
      TimeDisplay(format)
    }
  }
}

@Composable
private fun TimeDisplay(format: TimeFormat) {
  // Starts empty, so the first frame shows no time until the effect's first pass runs.
  var currentTime by remember { mutableStateOf("") }
  val context = LocalContext.current
  val textColor = LocalContentColor.current.copy(alpha = STATUS_BAR_CONTENT_ALPHA)

  // Keyed on format, so a new format cancels this loop and restarts it at once with the new
  // pattern.
  LaunchedEffect(format) {
    while (true) {
      // Re-read on every tick, so a change to the system 12/24-hour setting shows up within about
      // a second without recomposition.
      val is24Hour = DateFormat.is24HourFormat(context)
      val pattern = format.timePattern(is24Hour)
      // The locale is also read each tick, so a locale change takes effect on the next update.
      val sdf = SimpleDateFormat(pattern, Locale.getDefault())
      currentTime = sdf.format(Date())
      // The one-second wait is not aligned to minute boundaries, so a minute change can appear up
      // to about a second late.
      delay(1000)
    }
  }

  Text(
    text = currentTime,
    color = textColor,
    style = MaterialTheme.typography.labelMedium,
  )
}

@Composable
private fun BatteryStatus() {
  val context = LocalContext.current
  // These hold 0 and Normal until the first broadcast arrives; ACTION_BATTERY_CHANGED is sticky,
  // so registering usually delivers the current value right away.
  var batteryLevel by remember { mutableIntStateOf(0) }
  var visualState by remember { mutableStateOf(BatteryVisualState.Normal) }

  // Registers once when the item enters composition, and unregisters in onDispose so the receiver
  // does not outlive the composable.
  DisposableEffect(Unit) {
    val receiver =
      object : BroadcastReceiver() {
        override fun onReceive(
          context: Context,
          intent: Intent,
        ) {
          val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
          val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
          // Scales the raw level to a percentage; for example, level 37 with scale 50 gives
          // 37*100/50f = 74.0, then 74. A missing level or a non-positive scale yields 0.
          batteryLevel = if (level >= 0 && scale > 0) (level * 100 / scale.toFloat()).toInt() else 0
          val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
          visualState = batteryVisualState(batteryLevel, status)
        }
      }

    val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
    context.registerReceiver(receiver, filter)

    onDispose {
      context.unregisterReceiver(receiver)
    }
  }

  val chromeColor = LocalContentColor.current.copy(alpha = STATUS_BAR_CONTENT_ALPHA)
  val tintColor = MaterialTheme.colorScheme.primary.copy(alpha = STATUS_BAR_CONTENT_ALPHA)
  val errorColor = MaterialTheme.colorScheme.error.copy(alpha = STATUS_BAR_CONTENT_ALPHA)
  // Only the Low state switches the outline to the error color.
  val glyphColor = if (visualState == BatteryVisualState.Low) errorColor else chromeColor
  val fillColor = chromeColor.copy(alpha = STATUS_BAR_BATTERY_FILL_ALPHA)
  // Charging gets the primary color and Low gets the error color, both at 0.5 alpha; Normal
  // matches fillColor.
  val chargingFillColor =
    when (visualState) {
      BatteryVisualState.Charging -> tintColor.copy(alpha = STATUS_BAR_BATTERY_CHARGING_FILL_ALPHA)
      BatteryVisualState.Low -> errorColor.copy(alpha = STATUS_BAR_BATTERY_CHARGING_FILL_ALPHA)
      BatteryVisualState.Normal -> chromeColor.copy(alpha = STATUS_BAR_BATTERY_FILL_ALPHA)
    }

  BatteryGlyph(
    level = batteryLevel,
    visualState = visualState,
    glyphColor = glyphColor,
    fillColor = fillColor,
    chargingFillColor = chargingFillColor,
    chargingTint = tintColor,
  )
}

@Composable
private fun WifiStatus() {
  val context = LocalContext.current
  var signalLevel by remember { mutableIntStateOf(0) } // 0..4, 0 = disconnected
  val chromeColor = LocalContentColor.current.copy(alpha = STATUS_BAR_CONTENT_ALPHA)

  // Polls the signal strength every five seconds; any failure reads as level 0.
  @Suppress("DEPRECATION")
  LaunchedEffect(Unit) {
    // Fetched once through the application context, then reused on every poll.
    val wifiManager =
      context.applicationContext.getSystemService(
        android.content.Context.WIFI_SERVICE,
      ) as android.net.wifi.WifiManager

    while (true) {
      signalLevel =
        try {
          val wifiInfo = wifiManager.connectionInfo
          // Maps the RSSI onto five buckets, 0 to 4, which is the range getWifiIcon expects.
          android.net.wifi.WifiManager.calculateSignalLevel(wifiInfo.rssi, 5)
        } catch (_: Exception) {
          // Any exception while reading the connection info shows as the disconnected icon until
          // the next poll.
          0
        }
      delay(5000)
    }
  }

  Icon(
    imageVector = getWifiIcon(signalLevel),
    contentDescription = stringResource(R.string.status_bar_wifi_content_description),
    modifier = Modifier.size(16.dp),
    tint = chromeColor,
  )
}

/**
 * Level 0 shows the off icon and level 1 shows the empty-bars icon; levels 2, 3, 4 and any other
 * value all show the full-bars icon.
 */
private fun getWifiIcon(level: Int): ImageVector =
  when (level) {
    0 -> Icons.Filled.SignalWifiOff
    1 -> Icons.Filled.SignalWifi0Bar
    4 -> Icons.Filled.SignalWifi4Bar
    else -> Icons.Filled.SignalWifi4Bar
  }
