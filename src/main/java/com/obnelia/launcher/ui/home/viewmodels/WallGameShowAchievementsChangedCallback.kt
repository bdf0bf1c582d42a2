/*
 * Forwards each show-achievements toggle to the view model's setWallGameShowAchievements.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal class WallGameShowAchievementsChangedCallback(
    private val viewModel: SettingsViewModel
) : Function1<Boolean, Unit> {
    override fun invoke(show: Boolean) = viewModel.setWallGameShowAchievements(show)
}
