/*
 * Starts the play-tick loop on a background dispatcher when enabled; the loop has no exit
 * condition, so start suspends until its coroutine is cancelled.
 */
package com.obnelia.launcher.ui.home.browse

import androidx.compose.runtime.State
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs [BrowseTickLoop] on [Dispatchers.Default], only when [enabled] is true.
 */
private class BrowseTickStarter(
    private val currentPlayTick: State<((BrowseTickScheduler, Long) -> Unit)?>,
    private val crossings: BrowseCrossingState,
) {
    suspend fun start(enabled: Boolean) {
        // When disabled, it returns at once and no ticks run.
        if (!enabled) return
        withContext(Dispatchers.Default) {
            BrowseTickLoop(currentPlayTick, crossings).start()
        }
    }
}
