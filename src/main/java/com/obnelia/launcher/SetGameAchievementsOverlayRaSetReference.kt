/*
 * Int callback that passes its value straight to setGameAchievementsOverlayRaSet on the held view
 * model, with no checks in this wrapper.
 */
package com.obnelia.launcher

import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel

class SetGameAchievementsOverlayRaSetReference(
    private val viewModel: RetroAchievementsOverlayViewModel,
) : (Int) -> Unit {
    override fun invoke(p1: Int) = viewModel.setGameAchievementsOverlayRaSet(p1)
}
