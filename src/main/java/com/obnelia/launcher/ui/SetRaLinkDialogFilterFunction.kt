/*
 * Adapts setRaLinkDialogFilter into a (String) -> Unit, forwarding each filter string unchanged to
 * the held view model.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel

private class SetRaLinkDialogFilterFunction(
  private val viewModel: RetroAchievementsOverlayViewModel,
) : (String) -> Unit {
  override fun invoke(filter: String) {
    viewModel.setRaLinkDialogFilter(filter)
  }
}
