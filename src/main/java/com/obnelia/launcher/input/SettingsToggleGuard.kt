package com.obnelia.launcher.input

import androidx.annotation.VisibleForTesting

/**
 * One-shot guard that suppresses reopening the settings overlay by the
 * same key right after it was armed.
 *
 * The guard is keyed by keyCode and a short temporal window so it doesn't
 * silently linger if the key event is delayed or never arrives.
 */
object SettingsToggleGuard {
    /**
     * The window is inclusive: an event exactly 600 ms after arming is still suppressed.
     */
    const val SUPPRESSION_WINDOW_MS = 600L

    /**
     * Null means disarmed; armedAtMs only matters while a key is armed.
     */
    @Volatile private var armedKeyCode: Int? = null
    @Volatile private var armedAtMs: Long = 0L

    /** Arm the guard so the next event of [keyCode] is suppressed. */
    fun armReopenSuppression(keyCode: Int, nowMs: Long = System.currentTimeMillis()) {
        // Re-arming replaces any earlier key and restarts the window from nowMs.
        armedKeyCode = keyCode
        armedAtMs = nowMs
    }

    /**
     * Consume the armed suppression iff [keyCode] matches and the temporal
     * window is still open. Returns `true` when the caller should drop the
     * event; `false` otherwise. One-shot — subsequent calls return `false`.
     */
    fun consumeReopenSuppression(keyCode: Int, nowMs: Long = System.currentTimeMillis()): Boolean {
        val shouldSuppress = shouldSuppressReopen(
            armedKeyCode = armedKeyCode,
            armedAtMs = armedAtMs,
            keyCode = keyCode,
            nowMs = nowMs,
        )
        // State is cleared only on a suppressing match. A different key or an expired window
        // leaves it stored, but an expired arming cannot suppress again while the clock moves
        // forward.
        if (shouldSuppress) {
            armedKeyCode = null
            armedAtMs = 0L
        }
        return shouldSuppress
    }

    @VisibleForTesting
    internal fun resetForTesting() {
        armedKeyCode = null
        armedAtMs = 0L
    }
}
