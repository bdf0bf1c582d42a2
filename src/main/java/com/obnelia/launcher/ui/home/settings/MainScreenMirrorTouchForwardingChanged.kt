/*
 * Exposes setMainScreenMirrorTouchForwarding as a (Boolean) -> Unit callback; true and false both
 * go through unchanged to the view model.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class MainScreenMirrorTouchForwardingChanged(
    private val viewModel: SettingsViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setMainScreenMirrorTouchForwarding(enabled)
    }
}
