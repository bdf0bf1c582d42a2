/*
 * Exposes the overlay view model's unlink call as a no-argument function value for callbacks.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel

internal class UnlinkRaGameAction(
    private val viewModel: RetroAchievementsOverlayViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.unlinkRaGame()
    }
}
