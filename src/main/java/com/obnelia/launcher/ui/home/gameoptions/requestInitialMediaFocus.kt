package com.obnelia.launcher.ui.home.gameoptions

/**
 * Requests focus on first media item or Add button
 */
suspend fun requestInitialMediaFocus(
    firstMediaId: String?,
    mediaFocusRequesters: Map<String, androidx.compose.ui.focus.FocusRequester>,
    screenshotsAddFocusRequester: androidx.compose.ui.focus.FocusRequester
) {
    // Focus first media item or Add button
    if (firstMediaId != null) {
        // An unregistered id focuses nothing; the Add button is tried only when firstMediaId is
        // null.
        mediaFocusRequesters[firstMediaId]?.let { requester ->
            safeRequestFocus(requester)
        }
    } else {
        safeRequestFocus(screenshotsAddFocusRequester)
    }
}
