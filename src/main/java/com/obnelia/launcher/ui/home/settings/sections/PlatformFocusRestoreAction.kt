package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.runtime.MutableState

/**
 * Clears the pending focus-restore platform id and signals that focus was
 * restored.
 */
internal class PlatformFocusRestoreAction(
    private val onPlatformFocusRestored: () -> Unit,
    private val focusRestorePlatformIdState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // The pending id is cleared first, so the state already holds null when the callback runs.
        focusRestorePlatformIdState.value = null
        onPlatformFocusRestored()
    }
}
