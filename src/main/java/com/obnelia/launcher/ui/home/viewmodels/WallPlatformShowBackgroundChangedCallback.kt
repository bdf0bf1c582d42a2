/*
 * Forwards each show-background toggle to the view model's setWallPlatformShowBackground.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal class WallPlatformShowBackgroundChangedCallback(
    private val viewModel: SettingsViewModel
) : Function1<Boolean, Unit> {
    override fun invoke(show: Boolean) = viewModel.setWallPlatformShowBackground(show)
}
