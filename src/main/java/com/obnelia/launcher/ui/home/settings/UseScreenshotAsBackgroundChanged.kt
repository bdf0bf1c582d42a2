/*
 * Acts as a (Boolean) -> Unit callback that forwards the flag unchanged to
 * setUseScreenshotAsBackground on the view model.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class UseScreenshotAsBackgroundChanged(
    private val viewModel: SettingsViewModel
) : (Boolean) -> Unit {
    override fun invoke(active: Boolean) {
        viewModel.setUseScreenshotAsBackground(active)
    }
}
