/*
 * Exposes achievement selection as an (Int) -> Unit value, forwarding each index to the view model
 * without any range check.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel

class SetGameAchievementsOverlaySelectedAchievementCallback(
    private val viewModel: RetroAchievementsOverlayViewModel,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        viewModel.setGameAchievementsOverlaySelectedAchievement(index)
    }
}
