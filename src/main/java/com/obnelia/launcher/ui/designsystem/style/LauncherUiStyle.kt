/*
 * Declares the style flag interface and the default chip corner radius.
 */
package com.obnelia.launcher.ui.designsystem.style

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

interface LauncherUiStyle {
    val isRetro: Boolean
}

internal val LauncherChipDefaultCornerRadius: Dp = 12.dp
