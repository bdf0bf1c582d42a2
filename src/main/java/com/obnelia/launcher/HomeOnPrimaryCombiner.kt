/*
 * Combining function that is true only when secondary is enabled and the swap config equals
 * HomeOnPrimary.
 */
package com.obnelia.launcher

import com.obnelia.launcher.managers.DualScreenManager

private class HomeOnPrimaryCombiner {
    suspend operator fun invoke(
        secondaryEnabled: Boolean,
        swapConfig: DualScreenManager.SwapConfig,
    ): Boolean = secondaryEnabled && swapConfig == DualScreenManager.SwapConfig.HomeOnPrimary
}
