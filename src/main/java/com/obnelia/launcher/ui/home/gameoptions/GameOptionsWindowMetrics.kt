/*
 * Dialog width, dialog max height and screen size in Dp, marked immutable for Compose.
 */
package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp

@Immutable
data class GameOptionsWindowMetrics(
    val dialogWidth: Dp,
    val dialogMaxHeight: Dp,
    val screenWidth: Dp,
    val screenHeight: Dp,
)
