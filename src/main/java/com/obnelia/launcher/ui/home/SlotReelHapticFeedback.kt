/*
 * Plays slot-reel haptics: a short tick and a two-pulse confirm vibration. Both effects are built
 * once at construction, and the amplitude-specific versions are used only when the vibrator
 * reports amplitude control. Every call first checks the system haptic setting. Ticks are
 * throttled by a clock that can be swapped in. When there is no vibrator, or vibrating throws, the
 * view's own haptic feedback is used instead.
 */
package com.obnelia.launcher.ui.home

import android.content.Context
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View

import androidx.core.view.HapticFeedbackConstantsCompat
import androidx.core.view.ViewCompat

class SlotReelHapticFeedback internal constructor(
    private val view: View,
    private val appContext: Context,
    private val timeSourceMs: () -> Long = { SystemClock.uptimeMillis() },
) {
    private val vibrator = defaultVibrator(appContext)
    // Tick is a 14 ms one-shot at amplitude 80, or at the default amplitude when amplitude control
    // is absent.
    private val tickEffect = if (vibrator?.hasAmplitudeControl() == true) {
        VibrationEffect.createOneShot(
            SLOT_REEL_TICK_DURATION_MS,
            SLOT_REEL_TICK_AMPLITUDE,
        )
    } else {
        VibrationEffect.createOneShot(SLOT_REEL_TICK_DURATION_MS, VibrationEffect.DEFAULT_AMPLITUDE)
    }
    private val confirmEffect = if (vibrator?.hasAmplitudeControl() == true) {
        // Timings are a 0 ms delay, 22 ms on, 22 ms off and 34 ms on, with amplitudes 0, 200, 0
        // and 255. The -1 repeat index plays the waveform once.
        VibrationEffect.createWaveform(
            longArrayOf(
                0L,
                SLOT_REEL_CONFIRM_FIRST_PULSE_DURATION_MS,
                SLOT_REEL_CONFIRM_PULSE_GAP_MS,
                SLOT_REEL_CONFIRM_SECOND_PULSE_DURATION_MS,
            ),
            intArrayOf(
                0,
                SLOT_REEL_CONFIRM_FIRST_PULSE_AMPLITUDE,
                0,
                SLOT_REEL_CONFIRM_SECOND_PULSE_AMPLITUDE,
            ),
            -1,
        )
    } else {
        VibrationEffect.createWaveform(
            longArrayOf(
                0L,
                SLOT_REEL_CONFIRM_FIRST_PULSE_DURATION_MS,
                SLOT_REEL_CONFIRM_PULSE_GAP_MS,
                SLOT_REEL_CONFIRM_SECOND_PULSE_DURATION_MS,
            ),
            -1,
        )
    }

    // Time of the last tick that was played; Long.MIN_VALUE means none yet.
    private var lastTickAtMs = Long.MIN_VALUE

    fun tick() {
        if (!isSystemHapticFeedbackEnabled(appContext)) return

        val now = timeSourceMs()
        // Long.MIN_VALUE means no tick has played yet; subtracting it would overflow.
        if (lastTickAtMs != Long.MIN_VALUE && now - lastTickAtMs < SLOT_REEL_TICK_MIN_INTERVAL_MS) return

        // Recorded even if the vibrator then fails, so fallback ticks are throttled too. For
        // example, ticks at 100 and 120 ms: the gap of 20 is under 30, so the second is dropped,
        // while a tick at 130 plays.
        lastTickAtMs = now
        if (!vibrator.vibrateOrFallback(tickEffect)) {
            ViewCompat.performHapticFeedback(view, HapticFeedbackConstantsCompat.CLOCK_TICK)
        }
    }

    fun confirm() {
        if (!isSystemHapticFeedbackEnabled(appContext)) return
        // Confirm has no throttle; each call plays.
        if (!vibrator.vibrateOrFallback(confirmEffect)) {
            ViewCompat.performHapticFeedback(view, HapticFeedbackConstantsCompat.CONFIRM)
        }
    }

    private fun Vibrator?.vibrateOrFallback(effect: VibrationEffect): Boolean {
        // Returns false for a null vibrator, no vibrator hardware, or a thrown exception, telling
        // the caller to fall back.
        val target = this?.takeIf { it.hasVibrator() } ?: return false
        return runCatching {
            target.vibrate(effect)
            true
        }.getOrDefault(false)
    }
}
