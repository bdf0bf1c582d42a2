/*
 * Tracks which single FocusRequester claims content-entry focus; the field is Compose snapshot
 * state, so composables reading it recompose when it changes.
 */
package com.obnelia.launcher.ui.home.settings.navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester

/**
 * Holds the requester that currently claims content-area entry focus.
 */
class SettingsContentEntryFocus {
    var requester: FocusRequester? by mutableStateOf(null)
        private set

    fun claim(requester: FocusRequester) {
        this.requester = requester
    }

    /**
     * Clears only if the caller still holds the claim, compared by identity, so a late release
     * cannot wipe a newer claim.
     */
    fun release(requester: FocusRequester) {
        if (this.requester === requester) this.requester = null
    }
}
