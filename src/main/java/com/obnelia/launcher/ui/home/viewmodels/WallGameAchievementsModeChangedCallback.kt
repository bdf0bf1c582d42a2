/*
 * Wraps setWallGameAchievementsMode as a one-argument function, forwarding each chosen mode to the
 * view model.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.WallGameAchievementsMode

internal class WallGameAchievementsModeChangedCallback(
    private val viewModel: SettingsViewModel
) : Function1<WallGameAchievementsMode, Unit> {
    override fun invoke(mode: WallGameAchievementsMode) = viewModel.setWallGameAchievementsMode(mode)
}
