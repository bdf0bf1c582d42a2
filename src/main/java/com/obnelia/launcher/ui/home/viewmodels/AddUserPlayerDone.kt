package com.obnelia.launcher.ui.home.viewmodels

/**
 * Runs the completion callback of adding a user player to a platform.
 */
private suspend fun addUserPlayerDone(onComplete: () -> Unit) {
    // onComplete runs on the caller's dispatcher, with no context switch.
    onComplete()
}
