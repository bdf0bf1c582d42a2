/*
 * Acts as a (ScreenOrientation) -> Unit callback holding one SettingsViewModel; each selected
 * orientation is handed to setScreenOrientation with no filtering or conversion.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import com.obnelia.launcher.ui.theme.ScreenOrientation

// --- Orientation handler classes ---

internal class ScreenOrientationChanged(
    private val viewModel: SettingsViewModel
) : (ScreenOrientation) -> Unit {
    override fun invoke(orientation: ScreenOrientation) {
        viewModel.setScreenOrientation(orientation)
    }
}
