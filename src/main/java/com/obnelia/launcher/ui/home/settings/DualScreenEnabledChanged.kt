/*
 * Wraps a SettingsViewModel as a (Boolean) -> Unit callback; each call hands the flag unchanged to
 * setDualScreenEnabled.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

// -- Dual-Screen handler classes --

internal class DualScreenEnabledChanged(
    private val viewModel: SettingsViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setDualScreenEnabled(enabled)
    }
}
