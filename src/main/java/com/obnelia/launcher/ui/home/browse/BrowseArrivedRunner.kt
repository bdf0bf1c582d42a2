package com.obnelia.launcher.ui.home.browse

import androidx.compose.runtime.State

/**
 * Runs the current onArrived callback, read lazily.
 */
private class BrowseArrivedRunner(
    private val currentOnArrived: State<suspend () -> Unit>,
) {
    suspend operator fun invoke() {
        // Read at each call, so the latest callback runs rather than a stale one.
        currentOnArrived.value()
    }
}
