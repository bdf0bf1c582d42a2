package com.obnelia.launcher.ui.home.browse

import androidx.compose.runtime.State

/**
 * Forwards a teleport index to the current onTeleport callback, read lazily.
 */
private class BrowseTeleportCollector(
    private val currentOnTeleport: State<suspend (Int) -> Unit>,
) {
    suspend operator fun invoke(index: Int) {
        // Read at each call, so a replaced callback runs rather than a stale one.
        currentOnTeleport.value(index)
    }
}
