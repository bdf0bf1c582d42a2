/*
 * Callers keep lastFocused current. saveForOverlay must run before the overlay takes focus,
 * because restoreAfterOverlay reads only the saved copy and ignores later changes to lastFocused.
 */
package com.obnelia.launcher.ui.modifiers

import androidx.compose.ui.focus.FocusRequester

/* ================================================================================================
 * SettingsOverlayFocusMemory
 * ------------------------------------------------------------------------------------------------
 * PURPOSE
 * saveForOverlay() snapshots the last focused requester; restoreAfterOverlay() requests focus on
 * that snapshot again.
 * ================================================================================================ */
class SettingsOverlayFocusMemory {
    var lastFocused: FocusRequester? = null

    private var savedForOverlay: FocusRequester? = null

    fun saveForOverlay() {
        savedForOverlay = lastFocused
    }

    fun restoreAfterOverlay(): Boolean {
        // Returns false if nothing was saved, including when lastFocused was null at save time.
        val focusRequester = savedForOverlay ?: return false
        return try {
            focusRequester.requestFocus()
            true
        } catch (_: Exception) {
            // A failed request clears the snapshot, so later restores return false at once; a
            // successful one keeps it for reuse.
            savedForOverlay = null
            false
        }
    }
}
