package com.obnelia.launcher.ui.home.viewmodels

/**
 * Runs the completion callback of a custom-platform add.
 */
private suspend fun addCustomPlatformDone(onComplete: () -> Unit) {
    // onComplete runs on the caller's dispatcher, with no context switch.
    onComplete()
}
