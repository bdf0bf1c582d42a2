package com.obnelia.launcher.ui.designsystem.style

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Shared chip corner radius, visible only within this module.
 */
internal val LauncherChipDefaultCornerRadius: Dp = 12.dp
