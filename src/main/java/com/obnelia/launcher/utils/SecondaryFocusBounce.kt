/*
 * Focus bounces to main only when home is on the primary screen, no game is active, and a main
 * task exists.
 */
package com.obnelia.launcher.utils

import com.obnelia.launcher.managers.DualScreenManager

fun shouldBounceFocusToMain(
    screenMode: DualScreenManager.SwapConfig,
    isGameActive: Boolean,
    mainTaskId: Int?,
): Boolean = screenMode == DualScreenManager.SwapConfig.HomeOnPrimary &&
    !isGameActive &&
    mainTaskId != null
