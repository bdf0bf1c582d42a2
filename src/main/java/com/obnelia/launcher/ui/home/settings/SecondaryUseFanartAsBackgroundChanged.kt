/*
 * Acts as a (Boolean) -> Unit callback; each call forwards the flag unchanged to
 * setSecondaryUseFanartAsBackground on the view model.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class SecondaryUseFanartAsBackgroundChanged(
    private val viewModel: SettingsViewModel
) : (Boolean) -> Unit {
    override fun invoke(active: Boolean) {
        viewModel.setSecondaryUseFanartAsBackground(active)
    }
}
