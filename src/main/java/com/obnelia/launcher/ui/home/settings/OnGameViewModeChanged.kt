/*
 * Implements (GameViewMode) -> Unit; every invocation passes the chosen mode straight to
 * setGameViewMode on the view model.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.GameViewMode
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class OnGameViewModeChanged(
    private val viewModel: SettingsViewModel,
) : (GameViewMode) -> Unit {
    override fun invoke(viewMode: GameViewMode) = viewModel.setGameViewMode(viewMode)
}
