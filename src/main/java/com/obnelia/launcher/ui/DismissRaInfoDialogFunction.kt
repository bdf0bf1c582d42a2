/*
 * Wraps a RetroAchievementsOverlayViewModel so that invoking this as a no-argument function calls
 * dismissRaInfoDialog.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel

private class DismissRaInfoDialogFunction(
  private val viewModel: RetroAchievementsOverlayViewModel,
) : () -> Unit {
  override fun invoke() {
    viewModel.dismissRaInfoDialog()
  }
}
