/*
 * Forwards a Boolean toggle to the settings view model wherever a (Boolean) -> Unit callback fits.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class SetEnablePlatformBrowserAction(
    private val viewModel: SettingsViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setEnablePlatformBrowser(enabled)
    }
}
