/*
 * Forwards an already computed list of floating cover sources, unchanged, to the given
 * DualScreenManager from a suspending context.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.ui.home.background.FloatingCoverSource

private suspend fun applyFloatingCoverSources(
    dualScreenManager: DualScreenManager,
    computed: List<FloatingCoverSource>,
) {
    dualScreenManager.setFloatingCoverSources(computed)
}
