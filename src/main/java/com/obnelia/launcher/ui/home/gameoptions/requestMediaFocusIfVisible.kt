package com.obnelia.launcher.ui.home.gameoptions

/**  Requests focus on media when the fullscreen viewer is not open and media exists */
suspend fun requestMediaFocusIfVisible(
    isFullscreenViewerOpen: Boolean,
    hasAnyMedia: Boolean,
    firstMediaId: String?,
    mediaFocusRequesters: Map<String, androidx.compose.ui.focus.FocusRequester>,
    lastFocusedMediaId: androidx.compose.runtime.MutableState<String?>
) {
    // No Add-button fallback here: with the viewer open or no media, focus is left untouched.
    if (!isFullscreenViewerOpen && hasAnyMedia) {
        val mediaToFocus = lastFocusedMediaId.value ?: firstMediaId
        if (mediaToFocus != null) {
            mediaFocusRequesters[mediaToFocus]?.let { requester ->
                safeRequestFocus(requester)
            }
        }
    }
}
