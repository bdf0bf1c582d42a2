/*
 * Passes each Boolean toggle for the game counter straight to setShowGameCounter on the held view
 * model.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class OnShowGameCounterChanged(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setShowGameCounter(enabled)
}
