package com.obnelia.launcher.ui.home.settings

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Holds the single in-tree content slot for the settings surface dialog stack.
 *
 * Only ONE dialog-owned slot may be occupied at a time. Nested dialogs must
 * render as siblings inside the single [SettingsModal] (ADR-0016).
 */
class SettingsModalHostState {
    /**
     * Compose state, so readers of content or isVisible recompose on change.
     */
    private val contentState: MutableState<(@Composable () -> Unit)?> = mutableStateOf(null)

    /** The currently active dialog content, or null when no dialog is shown. */
    var content: (@Composable () -> Unit)?
        get() = contentState.value
        private set(value) { contentState.value = value }

    val isVisible: Boolean get() = content != null

    /** Shows a new dialog. Replaces any existing content and logs a warning if the slot was occupied by different content. */
    fun show(content: @Composable () -> Unit) {
        // Identity check: re-showing the same lambda instance is silent; a newly created lambda
        // counts as different content even with the same body.
        if (this.content != null && this.content !== content) {
            Log.w(
                "SettingsModalHost",
                "SettingsModal slot overwritten while occupied — nested dialogs must render as siblings inside ONE SettingsModal (ADR-0016).",
            )
        }
        this.content = content
    }

    /** Clears the dialog if [owner] is still the active content. No-op if a different dialog is active. */
    fun dismiss(owner: @Composable () -> Unit) {
        // By reference, so a replaced dialog's owner cannot clear the newer one.
        if (content === owner) {
            content = null
        }
    }
}
