/*
 * Wraps a RetroAchievementsOverlayActions receiver as an Int callback that passes each index, with
 * no range check, to onSetGameAchievementsSelectedAchievement.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.RetroAchievementsOverlayActions

class OnSetGameAchievementsSelectedAchievement(
    private val receiver: RetroAchievementsOverlayActions,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        receiver.onSetGameAchievementsSelectedAchievement(index)
    }
}
