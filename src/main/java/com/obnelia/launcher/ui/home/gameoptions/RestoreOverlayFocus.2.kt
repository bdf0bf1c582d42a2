package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

internal suspend fun restoreOverlayFocus(
    overlayHasFocus: Boolean,
    isOverlayPickerOpen: Boolean,
    overlayFocusRestoreToken: Int,
    collectionsDropdownExpanded: MutableState<Boolean>,
    latestOverlayHasFocus: State<Boolean>,
    overlayEditFocusRequester: FocusRequester,
    firstCoverId: String?,
    coverFocusRequesters: Map<String, FocusRequester>,
    coverAddFocusRequester: FocusRequester,
    pendingOverlayEditFocus: MutableState<Boolean>,
    lastFocusedCoverId: MutableState<String?>,
    coverTabFocusRequester: FocusRequester,
) {
    // Only restore when a restore was requested and nothing in the overlay currently holds focus
    val shouldRestoreFocus = !(overlayHasFocus || collectionsDropdownExpanded.value || isOverlayPickerOpen) &&
        overlayFocusRestoreToken > 0
    if (!shouldRestoreFocus) return
    // The State is read through a lambda so each check sees current focus, not the overlayHasFocus
    // snapshot.
    restoreOverlayFocusWithFallback(
        { latestOverlayHasFocus.value },
        {
            if (pendingOverlayEditFocus.value) {
                safeRequestFocus(overlayEditFocusRequester)
            } else {
                // A remembered cover wins over the first cover; with neither, focus goes to the
                // add button.
                val targetCoverId = lastFocusedCoverId.value ?: firstCoverId
                if (targetCoverId != null) {
                    // An id missing from the map makes no request here.
                    coverFocusRequesters[targetCoverId]?.let { requester -> safeRequestFocus(requester) }
                } else {
                    safeRequestFocus(coverAddFocusRequester)
                }
            }
        },
        {
            // This block never targets a single cover, only the edit field or cover tab.
            if (pendingOverlayEditFocus.value) {
                safeRequestFocus(overlayEditFocusRequester)
            } else {
                safeRequestFocus(coverTabFocusRequester)
            }
        },
    )
}
