/*
 * Callback that takes a GameAchievementsViewMode and passes it unchanged to
 * setGameAchievementsOverlayViewMode on the view model supplied at construction. The wrapper
 * stores nothing else and adds no logic.
 */
package com.obnelia.launcher

import com.obnelia.launcher.data.preferences.GameAchievementsViewMode
import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel

class SetGameAchievementsOverlayViewModeReference(
    private val viewModel: RetroAchievementsOverlayViewModel,
) : (GameAchievementsViewMode) -> Unit {
    override fun invoke(p1: GameAchievementsViewMode) = viewModel.setGameAchievementsOverlayViewMode(p1)
}
