/*
 * Forwards each call of this no-argument function to retryGameAchievementsOverlay on the view
 * model it was built with.
 */
package com.obnelia.launcher

import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel

class RetryGameAchievementsOverlayReference(
    private val viewModel: RetroAchievementsOverlayViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.retryGameAchievementsOverlay()
}
