/*
 * Wraps setWallPlatformForeground as a one-argument function, forwarding each chosen platform
 * foreground to the view model.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.WallPlatformForeground

internal class WallPlatformForegroundChangedCallback(
    private val viewModel: SettingsViewModel
) : Function1<WallPlatformForeground, Unit> {
    override fun invoke(foreground: WallPlatformForeground) = viewModel.setWallPlatformForeground(foreground)
}
