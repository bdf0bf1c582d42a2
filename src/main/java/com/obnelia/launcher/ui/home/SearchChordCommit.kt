package com.obnelia.launcher.ui.home

import kotlinx.coroutines.delay

/**
 * Waits 80 ms, then runs [commit].
 */
suspend fun commitSearchChordAfterDelay(commit: () -> Unit) {
    // If the calling coroutine is cancelled during this delay, commit never runs.
    delay(80)
    commit()
}
