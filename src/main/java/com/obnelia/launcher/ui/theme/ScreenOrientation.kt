package com.obnelia.launcher.ui.theme

import android.content.pm.ActivityInfo

/**
 * Screen orientation choice, mapped to the matching [ActivityInfo] orientation constant.
 */
enum class ScreenOrientation {
    Auto,
    Landscape,
    Portrait,
    ;

    fun toActivityInfoOrientation(): Int = when (this) {
        // Auto defers to the user's rotation setting. The fixed choices still allow both
        // directions of that orientation via the sensor.
        Auto -> ActivityInfo.SCREEN_ORIENTATION_USER
        Landscape -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        Portrait -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
    }
}
