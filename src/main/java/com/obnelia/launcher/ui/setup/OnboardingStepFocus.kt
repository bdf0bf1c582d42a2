/*
 * Suspends until hasFocus passes or maxAttempts requests are spent, waiting a frame after each
 * request so its result can be checked; if focus never lands, it returns without error.
 */
package com.obnelia.launcher.ui.setup

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester

import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus

internal suspend fun awaitOnboardingStepFocus(
    focusRequester: FocusRequester,
    focusManager: FocusManager,
    settleFrames: Int = 2,
    maxAttempts: Int = 20,
    hasFocus: () -> Boolean,
) {
    // Lets frames pass before the first request is made.
    repeat(settleFrames) { withFrameNanos { } }
    var attempt = 0
    while (!hasFocus() && attempt < maxAttempts) {
        safeRequestFocus(focusRequester)
        withFrameNanos { }
        // After a few failed requests, nudge focus downwards as a fallback.
        if (!hasFocus() && attempt >= 4) {
            // With the defaults this runs on attempts 4 to 19, so at most 16 times.
            focusManager.moveFocus(FocusDirection.Down)
            withFrameNanos { }
        }
        attempt++
    }
}
