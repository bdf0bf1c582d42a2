package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

/**
 * Forwards main screen mirror config resets to the settings VM.
 */
internal class ResetMainScreenMirrorConfigCallback(
    private val viewModel: SettingsViewModel,
) : () -> Unit {
    /**
     * Has no confirmation step; every invocation resets the config.
     */
    override fun invoke() = viewModel.resetMainScreenMirrorConfig()
}
