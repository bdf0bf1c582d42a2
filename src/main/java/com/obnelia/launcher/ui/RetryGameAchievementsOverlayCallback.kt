/*
 * Exposes the view model's overlay retry as a no-argument function value; each invocation forwards
 * one call.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel

class RetryGameAchievementsOverlayCallback(
    private val viewModel: RetroAchievementsOverlayViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.retryGameAchievementsOverlay()
    }
}
