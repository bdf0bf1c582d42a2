package com.obnelia.launcher.ui.overlay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.ui.components.BatteryGlyph
import com.obnelia.launcher.ui.components.BatteryVisualState

/**
 * The status pill's row: the time, then the battery glyph and its text. A low battery draws in
 * [errorTintColor] and a charging one in [loadingTintColor]; the rest uses [tintColor].
 */
@Composable
fun OverlayStatusPillRow(
    pill: OverlayStatusPillContent,
    tintColor: Color,
    errorTintColor: Color,
    loadingTintColor: Color,
    modifier: Modifier = Modifier,
) {
    val batteryColor = when (pill.batteryState) {
        BatteryVisualState.Low -> errorTintColor
        BatteryVisualState.Charging -> loadingTintColor
        BatteryVisualState.Normal -> tintColor
    }
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(pill.timeText, color = tintColor, style = MaterialTheme.typography.labelMedium)
        if (pill.batteryPercent != null || pill.batteryText != null) {
            Spacer(Modifier.width(2.dp))
            BatteryGlyph(
                level = pill.batteryPercent ?: 0,
                visualState = pill.batteryState,
                glyphColor = batteryColor,
                fillColor = batteryColor.copy(alpha = 0.3f),
                chargingFillColor = batteryColor.copy(alpha = 0.5f),
                chargingTint = loadingTintColor,
            )
            pill.batteryText?.let { Text(it, color = batteryColor, style = MaterialTheme.typography.labelMedium) }
        }
    }
}
