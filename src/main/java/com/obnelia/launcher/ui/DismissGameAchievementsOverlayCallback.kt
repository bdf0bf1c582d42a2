/*
 * Wraps the view model's overlay dismissal as a no-argument function value, forwarding every call
 * unchanged.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel

class DismissGameAchievementsOverlayCallback(
    private val viewModel: RetroAchievementsOverlayViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissGameAchievementsOverlay()
    }
}
