/*
 * Adapts a RetroAchievementsOverlayActions receiver to a (GameAchievementsViewMode) -> Unit
 * callback, so one instance can be passed wherever such a lambda is expected and forwards each
 * mode to onSetGameAchievementsViewMode.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.preferences.GameAchievementsViewMode
import com.obnelia.launcher.ui.home.actions.RetroAchievementsOverlayActions

class OnSetGameAchievementsViewMode(
    private val receiver: RetroAchievementsOverlayActions,
) : (GameAchievementsViewMode) -> Unit {
    override fun invoke(mode: GameAchievementsViewMode) {
        receiver.onSetGameAchievementsViewMode(mode)
    }
}
