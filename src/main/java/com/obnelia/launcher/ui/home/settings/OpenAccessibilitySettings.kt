/*
 * Turns SettingsViewModel.openAccessibilitySettings into a no-argument () -> Unit action that a
 * settings control can invoke directly.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class OpenAccessibilitySettings(
    private val viewModel: SettingsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.openAccessibilitySettings()
    }
}
