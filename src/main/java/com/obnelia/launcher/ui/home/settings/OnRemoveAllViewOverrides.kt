/*
 * A no-argument callback that calls removeAllViewOverrides on the held view model; it takes no
 * input and keeps no state.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class OnRemoveAllViewOverrides(
    private val viewModel: SettingsViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.removeAllViewOverrides()
}
