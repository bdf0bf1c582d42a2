/*
 * Acts as a (Boolean) -> Unit callback that forwards the flag unchanged to
 * setUseGlobalBackgroundForAll on the view model.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class UseGlobalBackgroundForAllChanged(
    private val viewModel: SettingsViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setUseGlobalBackgroundForAll(enabled)
    }
}
