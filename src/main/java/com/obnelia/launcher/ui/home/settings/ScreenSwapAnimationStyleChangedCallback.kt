package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.dualscreen.ScreenSwapStyle
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

/**
 * Forwards screen swap animation style changes to the settings VM.
 */
internal class ScreenSwapAnimationStyleChangedCallback(private val viewModel: SettingsViewModel) :
    (ScreenSwapStyle) -> Unit {
    /**
     * The chosen style reaches the VM unchecked; no validation happens in this callback.
     */
    override fun invoke(style: ScreenSwapStyle) = viewModel.setScreenSwapAnimationStyle(style)
}
