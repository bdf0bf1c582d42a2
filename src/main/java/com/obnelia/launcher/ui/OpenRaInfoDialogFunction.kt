/*
 * Invoking this no-argument function value forwards to openRaInfoDialog on the held
 * RetroAchievementsOverlayViewModel.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel

private class OpenRaInfoDialogFunction(
  private val viewModel: RetroAchievementsOverlayViewModel,
) : () -> Unit {
  override fun invoke() {
    viewModel.openRaInfoDialog()
  }
}
