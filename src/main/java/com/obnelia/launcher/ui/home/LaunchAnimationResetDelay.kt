package com.obnelia.launcher.ui.home

import kotlinx.coroutines.delay

/**
 * [androidx.compose.runtime.LaunchedEffect] body that resets the
 * [LaunchAnimationState] after a 20 second delay.
 */
class LaunchAnimationResetDelay(
    private val launchAnimationState: LaunchAnimationState,
) {
    suspend fun run() {
        // Cancelling the coroutine during this 20,000 ms wait skips the reset.
        delay(20_000)
        launchAnimationState.reset()
    }
}
