package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

/**
 * Restores focus to the last focused media item (or initial media item) when sub-overlays close,
 * falling back to the media tab
 */
suspend fun restoreOverlayFocus(
    overlayFocusRestoreToken: Int,
    overlayHasFocus: Boolean,
    collectionsDropdownExpanded: androidx.compose.runtime.MutableState<Boolean>,
    latestOverlayHasFocusState: androidx.compose.runtime.State<Boolean>,
    firstMediaId: String?,
    mediaFocusRequesters: Map<String, androidx.compose.ui.focus.FocusRequester>,
    screenshotsAddFocusRequester: androidx.compose.ui.focus.FocusRequester,
    lastFocusedMediaId: androidx.compose.runtime.MutableState<String?>,
    mediaTabFocusRequester: androidx.compose.ui.focus.FocusRequester
) {
    // Only run when a restore was requested (token > 0)
    if (overlayFocusRestoreToken <= 0) return
    
    // Guard: only run when no sub-UI is open (overlay has no focus)
    val subUiOpen = overlayHasFocus || collectionsDropdownExpanded.value
    // An open dropdown or sub-overlay keeps its focus; restoring now would pull focus away from
    // it.
    if (subUiOpen) return
    
    // The lambdas defer every state read until they are invoked; the last one targets the media
    // tab.
    restoreOverlayFocusWithFallback(
        // Read from stable State wrapper to avoid stale closure values
        { latestOverlayHasFocusState.value },
        {
            // Recompute mediaToFocus at time of focus - preserves last-focused media
            val mediaToFocus = lastFocusedMediaId.value ?: firstMediaId
            if (mediaToFocus != null) {
                // A last-focused id without a requester focuses nothing; Add is used only when
                // both ids are null.
                mediaFocusRequesters[mediaToFocus]?.let { requester ->
                    safeRequestFocus(requester)
                }
            } else {
                // Focus Add button if no media
                safeRequestFocus(screenshotsAddFocusRequester)
            }
        },
        { safeRequestFocus(mediaTabFocusRequester) }
    )
}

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
