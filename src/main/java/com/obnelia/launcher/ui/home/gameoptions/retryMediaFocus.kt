package com.obnelia.launcher.ui.home.gameoptions

import kotlinx.coroutines.delay

/**
 * Retries focusing the pending media item
 * Waits a bit before each attempt, up to 3 times
 */
suspend fun retryMediaFocus(
    pendingFocusMediaId: androidx.compose.runtime.MutableState<String?>,
    mediaFocusRequesters: Map<String, androidx.compose.ui.focus.FocusRequester>
) {
    val mediaId = pendingFocusMediaId.value ?: return
    
    // Retry up to 3 times
    repeat(3) { retry ->
        delay(if (retry == 0) 100 else 50) // Wait less on subsequent retries
        // Looked up again on each attempt, so a requester registered during the delays is found.
        val requester = mediaFocusRequesters[mediaId]
        // Gives up silently after three failures, about 200 ms (100+50+50) in all.
        if (requester != null && safeRequestFocus(requester)) {
            return
        }
    }
}
