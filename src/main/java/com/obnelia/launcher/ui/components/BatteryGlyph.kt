package com.obnelia.launcher.ui.components

import android.os.BatteryManager
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

/** The battery's look: normal, charging or low. */
typealias BatteryVisualState = com.obnelia.launcher.ui.home.BatteryVisualState

/** At or below this percentage a battery that is not charging shows as low. */
const val LOW_BATTERY_PERCENT = 15

/**
 * Charging (or full on the charger) wins over low; a level at or below [LOW_BATTERY_PERCENT]
 * otherwise shows as low.
 */
fun batteryVisualState(levelPercent: Int, status: Int): BatteryVisualState = when {
    status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL ->
        BatteryVisualState.Charging
    levelPercent <= LOW_BATTERY_PERCENT -> BatteryVisualState.Low
    else -> BatteryVisualState.Normal
}

/**
 * A battery outline with a terminal nub, filled to [level] percent. The fill uses
 * [chargingFillColor] unless the state is normal, and a charging battery gets a bolt in
 * [chargingTint].
 */
@Composable
fun BatteryGlyph(
    level: Int,
    visualState: BatteryVisualState,
    glyphColor: Color,
    fillColor: Color,
    chargingFillColor: Color,
    chargingTint: Color,
    modifier: Modifier = Modifier,
) {
    Canvas(modifier.size(width = 22.dp, height = 12.dp)) {
        val strokeWidth = 1.2.dp.toPx()
        val nubWidth = 2.dp.toPx()
        val body = Size(size.width - nubWidth, size.height)
        val radius = CornerRadius(2.dp.toPx())
        drawRoundRect(glyphColor, size = body, cornerRadius = radius, style = Stroke(strokeWidth))
        drawRect(
            glyphColor,
            topLeft = Offset(body.width, size.height * 0.3f),
            size = Size(nubWidth, size.height * 0.4f),
        )
        val inner = strokeWidth * 1.5f
        val fraction = level.coerceIn(0, 100) / 100f
        drawRoundRect(
            if (visualState == BatteryVisualState.Normal) fillColor else chargingFillColor,
            topLeft = Offset(inner, inner),
            size = Size((body.width - 2 * inner) * fraction, body.height - 2 * inner),
            cornerRadius = CornerRadius(1.dp.toPx()),
        )
        if (visualState == BatteryVisualState.Charging) {
            val w = body.width
            val h = body.height
            val bolt = Path().apply {
                moveTo(w * 0.55f, h * 0.12f)
                lineTo(w * 0.35f, h * 0.55f)
                lineTo(w * 0.5f, h * 0.55f)
                lineTo(w * 0.45f, h * 0.88f)
                lineTo(w * 0.65f, h * 0.45f)
                lineTo(w * 0.5f, h * 0.45f)
                close()
            }
            drawPath(bolt, chargingTint)
        }
    }
}
