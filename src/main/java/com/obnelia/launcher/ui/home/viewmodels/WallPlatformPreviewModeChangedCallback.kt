/*
 * Wraps setWallPlatformPreviewMode as a one-argument function, forwarding each chosen preview mode
 * to the view model.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.WallPlatformPreviewMode

internal class WallPlatformPreviewModeChangedCallback(
    private val viewModel: SettingsViewModel
) : Function1<WallPlatformPreviewMode, Unit> {
    override fun invoke(mode: WallPlatformPreviewMode) = viewModel.setWallPlatformPreviewMode(mode)
}
