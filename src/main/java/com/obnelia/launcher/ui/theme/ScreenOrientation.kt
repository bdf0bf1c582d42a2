package com.obnelia.launcher.ui.theme

import android.content.pm.ActivityInfo
import android.os.Build
import android.view.Surface
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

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

/**
 * Converts the user's orientation choices into the most precise Android activity orientation.
 *
 * Locking landscape or portrait reads the current device rotation so each selected family picks one fixed
 * side. Locked automatic mode falls back to the user's system orientation preference.
 */
internal fun resolveRequestedOrientation(orientation: ScreenOrientation, locked: Boolean, rotation: Int): Int {
    // Unlocked mode maps the choice straight through, and rotation is ignored.
    if (!locked) return orientation.toActivityInfoOrientation()

    // ROTATION_180 and ROTATION_270 count as the reversed side, so locking keeps whichever side of
    // the chosen family the device is turned to now.
    val isReverse = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270
    return when (orientation) {
        ScreenOrientation.Landscape ->
            if (isReverse) ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        ScreenOrientation.Portrait ->
            if (isReverse) ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        ScreenOrientation.Auto ->
            ActivityInfo.SCREEN_ORIENTATION_USER
    }
}

private fun ComponentActivity.currentDisplayRotation(): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // A null display gives ROTATION_0, which makes a lock pick the non-reverse side.
        display?.rotation ?: Surface.ROTATION_0
    } else {
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.rotation
    }
}

/**
 * Applies orientation settings to an activity. The lifecycle scope cancels collection when the
 * activity goes away.
 */
fun ComponentActivity.bindScreenOrientation(repo: AppSettingsRepository) {
    lifecycleScope.launch {
        // Rotation is read only when either setting emits, not when the device turns.
        // distinctUntilChanged skips assigning the same orientation twice.
        combine(
            repo.screenOrientation,
            repo.screenOrientationLocked
        ) { orientation, locked ->
            resolveRequestedOrientation(orientation, locked, currentDisplayRotation())
        }.distinctUntilChanged().collect { requestedOrientation = it }
    }
}
