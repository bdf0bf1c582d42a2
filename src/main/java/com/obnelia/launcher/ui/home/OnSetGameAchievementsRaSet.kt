/*
 * Wraps a RetroAchievementsOverlayActions receiver as an Int callback that forwards each set id to
 * onSetGameAchievementsRaSet.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.RetroAchievementsOverlayActions

class OnSetGameAchievementsRaSet(
    private val receiver: RetroAchievementsOverlayActions,
) : (Int) -> Unit {
    override fun invoke(raSetId: Int) {
        receiver.onSetGameAchievementsRaSet(raSetId)
    }
}
