package com.obnelia.launcher.ui.home

/**
 * Input state for the home screen: shoulder-button (L1/R1) presses and
 * whether the last input came from touch.
 */
data class HomeInputState(
    val isL1Pressed: Boolean = false,
    val isR1Pressed: Boolean = false,
    val lastInputWasTouch: Boolean = false,
)
