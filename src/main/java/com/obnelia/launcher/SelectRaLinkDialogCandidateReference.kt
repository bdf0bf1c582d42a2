/*
 * Single-Int callback that hands its argument unchanged to selectRaLinkDialogCandidate on the
 * wrapped view model.
 */
package com.obnelia.launcher

import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel

class SelectRaLinkDialogCandidateReference(
    private val viewModel: RetroAchievementsOverlayViewModel,
) : (Int) -> Unit {
    override fun invoke(p1: Int) = viewModel.selectRaLinkDialogCandidate(p1)
}
