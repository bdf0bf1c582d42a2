/*
 * Clears a pending media focus id after 300 ms, and does nothing if none is pending.
 */
package com.obnelia.launcher.ui.home.gameoptions

import kotlinx.coroutines.delay

// Clear pending focus after a delay
suspend fun clearPendingFocusAfterDelay(
    pendingFocusMediaId: androidx.compose.runtime.MutableState<String?>
) {
    if (pendingFocusMediaId.value != null) {
        // If the coroutine is cancelled during this wait, the id stays set.
        delay(300)
        pendingFocusMediaId.value = null
    }
}
