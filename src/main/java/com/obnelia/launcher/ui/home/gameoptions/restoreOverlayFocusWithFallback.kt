package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.runtime.withFrameNanos

/**
 * Waits a frame so closed sub-overlays leave composition, then runs [requestPrimary] unless the
 * overlay already holds focus. If the overlay still has no focus a frame later, [requestFallback]
 * runs.
 */
internal suspend fun restoreOverlayFocusWithFallback(
    overlayHasFocus: () -> Boolean,
    requestPrimary: () -> Unit,
    requestFallback: () -> Unit,
) {
    withFrameNanos { }
    if (overlayHasFocus()) return
    requestPrimary()
    withFrameNanos { }
    if (!overlayHasFocus()) requestFallback()
}
