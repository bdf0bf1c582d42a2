/*
 * Adapts SettingsViewModel to a (MirrorAnchorPreset) -> Unit function object, so a settings
 * control can pass the chosen preset directly to setMainScreenMirrorAnchorPreset.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import com.obnelia.launcher.ui.secondary.widgets.MirrorAnchorPreset

internal class MainScreenMirrorAnchorPresetChanged(
    private val viewModel: SettingsViewModel
) : (MirrorAnchorPreset) -> Unit {
    override fun invoke(preset: MirrorAnchorPreset) {
        viewModel.setMainScreenMirrorAnchorPreset(preset)
    }
}
