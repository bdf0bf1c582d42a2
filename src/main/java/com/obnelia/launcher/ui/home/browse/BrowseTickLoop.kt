package com.obnelia.launcher.ui.home.browse

import android.os.SystemClock
import androidx.compose.runtime.State
import kotlinx.coroutines.delay

/**
 * The tick loop body: every 8ms reads the current onPlayTick lazily and drives it
 * with the scheduler and uptime.
 */
internal class BrowseTickLoop(
    private val currentPlayTick: State<((BrowseTickScheduler, Long) -> Unit)?>,
    private val crossings: BrowseCrossingState,
) {
    suspend fun start() {
        while (true) {
            // A null callback only skips this tick; polling continues.
            currentPlayTick.value?.invoke(crossings.ticks, SystemClock.uptimeMillis())
            // This delay is the cancellation point for the otherwise endless loop.
            delay(8)
        }
    }
}
