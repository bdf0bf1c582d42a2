/*
 * Holds the observable arm time for the two-press remove and turns each press into arm or confirm,
 * using the elapsed-realtime clock.
 */
package com.obnelia.launcher.ui.home

import android.os.SystemClock

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Two-stage remove for the layout row. */
internal class SlideLayoutRemoveRowArm {
    internal var armedAtMs: Long? by mutableStateOf(null)
        private set

    val armed: Boolean
        get() = armedAtMs != null

    fun disarm() {
        armedAtMs = null
    }

    fun press(onConfirmed: () -> Unit) {
        val now = SystemClock.elapsedRealtime()
        when (slideLayoutRemoveRowPress(armedAtMs, now)) {
            SlideLayoutRemoveRowPress.Arm -> armedAtMs = now
            SlideLayoutRemoveRowPress.Apply -> {
                // Clears the arm before the callback, so the next press starts a fresh arm.
                disarm()
                onConfirmed()
            }
        }
    }
}
