package com.obnelia.launcher.ui.home.gameoptions

/** Requests focus on the last focused media item, else the first one, else the Add button */
suspend fun requestLastOrInitialMediaFocus(
    firstMediaId: String?,
    mediaFocusRequesters: Map<String, androidx.compose.ui.focus.FocusRequester>,
    screenshotsAddFocusRequester: androidx.compose.ui.focus.FocusRequester,
    lastFocusedMediaId: androidx.compose.runtime.MutableState<String?>
) {
    // The last focused id wins even without a requester; then nothing is focused, not the first
    // item.
    val mediaToFocus = lastFocusedMediaId.value ?: firstMediaId
    if (mediaToFocus != null) {
        mediaFocusRequesters[mediaToFocus]?.let { requester ->
            safeRequestFocus(requester)
        }
    } else {
        safeRequestFocus(screenshotsAddFocusRequester)
    }
}
