/*
 * Produces a fading alpha for a quick-options view while a peek key is held. Key events from the
 * controller are reduced into a QuickOptionsPeekState kept in composition. The state's target
 * alpha and its duration feed animateFloatAsState, which moves to QUICK_OPTIONS_PEEK_ALPHA while
 * peeking and back to 1 after release.
 */
package com.obnelia.launcher.ui.home.quickoptions

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalWindowInfo
import com.obnelia.launcher.input.SettingsTabNavigationButtons

internal const val QUICK_OPTIONS_PEEK_ALPHA = 0f

internal const val QUICK_OPTIONS_PEEK_FADE_MS = 150

internal const val QUICK_OPTIONS_PEEK_RESTORE_MS = 180

internal fun quickOptionsPeekButtons(tabNav: SettingsTabNavigationButtons): SettingsTabNavigationButtons = tabNav.other()

internal fun isQuickOptionsPeekKey(
    keyCode: Int,
    tabNav: SettingsTabNavigationButtons,
): Boolean {
    // Only the left and right codes of tabNav.other() qualify; any other key code returns false.
    val peekButtons = quickOptionsPeekButtons(tabNav)
    return keyCode == peekButtons.leftKeyCode || keyCode == peekButtons.rightKeyCode
}

@Composable
fun rememberQuickOptionsPeek(): QuickOptionsPeekController {
    var state by remember { mutableStateOf(QuickOptionsPeekState()) }
    val windowFocused = LocalWindowInfo.current.isWindowFocused
    // Keyed on focus, so it reruns on each change; only the loss branch acts, and it clears every
    // held key at once.
    LaunchedEffect(windowFocused) {
        if (!windowFocused) {
            state = state.reduce(QuickOptionsPeekEvent.AllReleased)
        }
    }
    val alphaAnimation =
        animateFloatAsState(
            targetValue = state.targetAlpha(),
            animationSpec =
                tween(
                    durationMillis = state.transitionDurationMs(),
                ),
            label = "quickOptionsPeekAlpha",
        )
    // The lambda reads the animation value only when it is invoked, so callers get the current
    // frame's alpha lazily.
    val alpha = remember(alphaAnimation) { { alphaAnimation.value } }
    // Remembered once, yet it reads and writes the delegated state on each call, so it reduces the
    // latest state rather than a captured copy.
    val onEvent = remember { { event: QuickOptionsPeekEvent -> state = state.reduce(event) } }
    return QuickOptionsPeekController(
        alpha = alpha,
        onEvent = onEvent,
    )
}
