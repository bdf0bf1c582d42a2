/*
 * Implements (TitleOverflowMode) -> Unit by forwarding the chosen mode to setTitleOverflowMode,
 * keeping no state of its own.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.TitleOverflowMode
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class OnTitleOverflowModeChanged(
    private val viewModel: SettingsViewModel,
) : (TitleOverflowMode) -> Unit {
    override fun invoke(mode: TitleOverflowMode) = viewModel.setTitleOverflowMode(mode)
}
