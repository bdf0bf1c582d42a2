/*
 * Acts as a (Boolean) -> Unit callback; each call forwards the usesPrimary flag unchanged to
 * setSecondaryBackgroundUsesPrimary.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class SecondaryBackgroundUsesPrimaryChanged(
    private val viewModel: SettingsViewModel
) : (Boolean) -> Unit {
    override fun invoke(usesPrimary: Boolean) {
        viewModel.setSecondaryBackgroundUsesPrimary(usesPrimary)
    }
}
