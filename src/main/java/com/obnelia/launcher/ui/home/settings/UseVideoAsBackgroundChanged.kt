/*
 * Acts as a (Boolean) -> Unit callback that forwards the flag unchanged to setUseVideoAsBackground
 * on the view model.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class UseVideoAsBackgroundChanged(
    private val viewModel: SettingsViewModel
) : (Boolean) -> Unit {
    override fun invoke(active: Boolean) {
        viewModel.setUseVideoAsBackground(active)
    }
}
