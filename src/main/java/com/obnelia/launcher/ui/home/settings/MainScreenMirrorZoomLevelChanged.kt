/*
 * Acts as a (Float) -> Unit callback; no range check happens here, so any Float reaches
 * setMainScreenMirrorZoomLevel as given.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class MainScreenMirrorZoomLevelChanged(
    private val viewModel: SettingsViewModel
) : (Float) -> Unit {
    override fun invoke(level: Float) {
        viewModel.setMainScreenMirrorZoomLevel(level)
    }
}
