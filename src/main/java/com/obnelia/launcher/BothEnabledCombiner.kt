/*
 * Combining function that yields true only when both secondary flags are true.
 */
package com.obnelia.launcher

// region flow-helpers
private class BothEnabledCombiner {
    suspend operator fun invoke(
        secondaryEnabled: Boolean,
        secondaryStandalone: Boolean,
    ): Boolean = secondaryEnabled && secondaryStandalone
}
// endregion
