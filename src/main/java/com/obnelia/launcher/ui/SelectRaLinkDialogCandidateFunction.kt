/*
 * Adapts selectRaLinkDialogCandidate into an (Int) -> Unit, passing the candidate index unchanged
 * to the held view model.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel

private class SelectRaLinkDialogCandidateFunction(
  private val viewModel: RetroAchievementsOverlayViewModel,
) : (Int) -> Unit {
  override fun invoke(index: Int) {
    viewModel.selectRaLinkDialogCandidate(index)
  }
}
