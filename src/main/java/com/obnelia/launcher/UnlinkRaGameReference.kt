/*
 * No-argument function object that calls unlinkRaGame on its view model each time it runs.
 */
package com.obnelia.launcher

import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel

class UnlinkRaGameReference(
    private val viewModel: RetroAchievementsOverlayViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.unlinkRaGame()
}
