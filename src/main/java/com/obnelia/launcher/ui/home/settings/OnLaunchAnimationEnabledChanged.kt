/*
 * Forwards the launch-animation on/off flag to setLaunchAnimationEnabled without storing or
 * transforming it here.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class OnLaunchAnimationEnabledChanged(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setLaunchAnimationEnabled(enabled)
}
