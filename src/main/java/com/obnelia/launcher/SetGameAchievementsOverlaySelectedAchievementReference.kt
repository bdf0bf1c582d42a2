/*
 * (Int) -> Unit object that forwards the given number unchanged to
 * setGameAchievementsOverlaySelectedAchievement and does no range checking itself.
 */
package com.obnelia.launcher

import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel

class SetGameAchievementsOverlaySelectedAchievementReference(
    private val viewModel: RetroAchievementsOverlayViewModel,
) : (Int) -> Unit {
    override fun invoke(p1: Int) = viewModel.setGameAchievementsOverlaySelectedAchievement(p1)
}
