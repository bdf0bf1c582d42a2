/*
 * Decides whether a remove press arms or confirms, and remembers an arm that disarms itself after
 * the timeout.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember

import kotlinx.coroutines.delay

internal const val SLIDE_LAYOUT_REMOVE_ARM_TIMEOUT_MS = 3000L

internal fun slideLayoutRemoveRowPress(
    armedAtMs: Long?,
    nowMs: Long,
): SlideLayoutRemoveRowPress =
    if (armedAtMs == null) {
        SlideLayoutRemoveRowPress.Arm
    } else if (nowMs - armedAtMs <= SLIDE_LAYOUT_REMOVE_ARM_TIMEOUT_MS) {
        // A press up to 3000 ms after arming, inclusive, applies: armed at 1000, a press at 4000
        // applies and a press at 4001 re-arms.
        SlideLayoutRemoveRowPress.Apply
    } else {
        SlideLayoutRemoveRowPress.Arm
    }

@Composable
internal fun rememberSlideLayoutRemoveRowArm(): SlideLayoutRemoveRowArm {
    val arm = remember { SlideLayoutRemoveRowArm() }
    // Keyed on armedAtMs, so each re-arm restarts the countdown.
    LaunchedEffect(arm.armedAtMs) {
        if (arm.armedAtMs == null) return@LaunchedEffect
        delay(SLIDE_LAYOUT_REMOVE_ARM_TIMEOUT_MS)
        arm.disarm()
    }
    return arm
}
