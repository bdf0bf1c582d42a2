/*
 * Wraps setWallGameForeground as a one-argument function, forwarding each chosen foreground to the
 * view model.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.WallGameForeground

internal class WallGameForegroundChangedCallback(
    private val viewModel: SettingsViewModel
) : Function1<WallGameForeground, Unit> {
    override fun invoke(foreground: WallGameForeground) = viewModel.setWallGameForeground(foreground)
}
