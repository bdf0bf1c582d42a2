/*
 * Adapts setGameAchievementsOverlayRaSet into an (Int) -> Unit, forwarding the raSet argument
 * unchanged to the held view model.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel

private class SetRaSetFunction(
  private val viewModel: RetroAchievementsOverlayViewModel,
) : (Int) -> Unit {
  override fun invoke(raSet: Int) {
    viewModel.setGameAchievementsOverlayRaSet(raSet)
  }
}
