package com.obnelia.launcher.ui.home

import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp

/**
 * Animation values for the action bar's vertical offset and alpha.
 */
internal data class ActionBarAnimationState(
    val offsetY: State<Dp>,
    val alpha: State<Float>
)
