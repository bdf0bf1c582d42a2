/*
 * Exposes the overlay view-mode setter as a (GameAchievementsViewMode) -> Unit value; every call
 * forwards the given mode to the view model unchanged.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.data.preferences.GameAchievementsViewMode
import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel

class SetGameAchievementsOverlayViewModeCallback(
    private val viewModel: RetroAchievementsOverlayViewModel,
) : (GameAchievementsViewMode) -> Unit {
    override fun invoke(mode: GameAchievementsViewMode) {
        viewModel.setGameAchievementsOverlayViewMode(mode)
    }
}
