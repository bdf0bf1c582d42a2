/*
 * Wraps a RetroAchievementsOverlayViewModel so that invoking this as a no-argument function calls
 * dismissRaLinkDialog.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel

private class DismissRaLinkDialogFunction(
  private val viewModel: RetroAchievementsOverlayViewModel,
) : () -> Unit {
  override fun invoke() {
    viewModel.dismissRaLinkDialog()
  }
}
