/*
 * Adapts dismissGameAchievementsOverlay on the given view model into a plain () -> Unit callback
 * that takes no arguments.
 */
package com.obnelia.launcher

import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel

class DismissGameAchievementsOverlayReference(
    private val viewModel: RetroAchievementsOverlayViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.dismissGameAchievementsOverlay()
}
