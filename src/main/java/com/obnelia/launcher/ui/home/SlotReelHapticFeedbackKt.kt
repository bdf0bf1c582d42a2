/*
 * Supplies the Compose entry point for slot-reel haptics along with the vibrator lookup, the
 * timing and amplitude constants, and the check of the system haptic setting.
 */
@file:JvmName("SlotReelHapticFeedbackKt")

package com.obnelia.launcher.ui.home

import android.content.Context
import android.os.Build
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView

@Composable
fun rememberSlotReelHapticFeedback(): SlotReelHapticFeedback {
    val appContext = LocalContext.current.applicationContext
    val view = LocalView.current
    // Keyed on view and context: a new instance, with a fresh tick throttle, is made only when
    // either changes.
    return remember(view, appContext) {
        SlotReelHapticFeedback(view = view, appContext = appContext)
    }
}

internal fun defaultVibrator(context: Context): Vibrator? {
    // On API 31 and up, the vibrator comes from VibratorManager; older versions use the legacy
    // service, and the cast yields null if that service is not a Vibrator.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        context.getSystemService(VibratorManager::class.java)?.defaultVibrator
    } else {
        context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    }
}

internal const val SLOT_REEL_TICK_MIN_INTERVAL_MS = 30L
internal const val SLOT_REEL_TICK_DURATION_MS = 14L
internal const val SLOT_REEL_CONFIRM_FIRST_PULSE_DURATION_MS = 22L
internal const val SLOT_REEL_CONFIRM_PULSE_GAP_MS = 22L
internal const val SLOT_REEL_CONFIRM_SECOND_PULSE_DURATION_MS = 34L
internal const val SLOT_REEL_TICK_AMPLITUDE = 80
internal const val SLOT_REEL_CONFIRM_FIRST_PULSE_AMPLITUDE = 200
internal const val SLOT_REEL_CONFIRM_SECOND_PULSE_AMPLITUDE = 255

internal fun isSystemHapticFeedbackEnabled(context: Context): Boolean {
    // A missing setting defaults to 1, and a read failure counts as enabled, so haptics are
    // skipped only when the setting is present and not 1.
    return runCatching {
        Settings.System.getInt(
            context.contentResolver,
            Settings.System.HAPTIC_FEEDBACK_ENABLED,
            1,
        ) == 1
    }.getOrDefault(true)
}
