package com.obnelia.launcher.ui.dialogs

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import kotlin.math.cos
import kotlin.math.sin

/** Places the wheel selection at the current color's hue angle, at a distance from the center scaled by its saturation. */
internal suspend fun updateColorWheelOffset(
    currentColor: Color,
    radius: Float,
    selectedOffset: MutableState<Offset>,
) {
    val hsv = FloatArray(3)
    android.graphics.Color.colorToHSV(currentColor.toArgb(), hsv)
    val hue = hsv[0]
    val saturation = hsv[1]
    val angle = Math.toRadians(hue.toDouble())
    // The wheel center is (radius, radius), with the origin at the top-left.
    val centerOffset = Offset(radius, radius)
    val selX = (centerOffset.x + cos(angle) * (saturation * radius)).toFloat()
    // Y is subtracted because screen y grows downward. With hue 90, saturation 0.5 and radius 100,
    // the point is (100, 50).
    val selY = (centerOffset.y - sin(angle) * (saturation * radius)).toFloat()
    selectedOffset.value = Offset(selX, selY)
}
