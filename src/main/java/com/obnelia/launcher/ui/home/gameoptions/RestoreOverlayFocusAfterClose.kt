/*
 * Suspends to restore focus in the overlay after something closes, aiming for the audio import
 * button with the audio tab as fallback.
 */
package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

internal suspend fun restoreOverlayFocusAfterClose(
    overlayFocusRestoreToken: Int,
    overlayHasFocus: Boolean,
    isCollectionsDropdownExpanded: MutableState<Boolean>,
    latestOverlayHasFocus: State<Boolean>,
    audioImportFocusRequester: FocusRequester,
    audioTabFocusRequester: FocusRequester
) {
    // Uses the same three skip conditions as the metadata restore: a non-positive token, focus
    // already in the overlay, or an open collections dropdown.
    if (overlayFocusRestoreToken <= 0) return
    if (overlayHasFocus) return
    if (isCollectionsDropdownExpanded.value) return

    // The first lambda reads state at call time, so it sees focus changes made after this function
    // started.
    restoreOverlayFocusWithFallback(
        { latestOverlayHasFocus.value },
        { safeRequestFocus(audioImportFocusRequester) },
        { safeRequestFocus(audioTabFocusRequester) }
    )
}
