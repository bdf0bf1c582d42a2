/*
 * Function object that calls retryRaLinkDialogCandidates on its view model whenever it is invoked,
 * with no arguments.
 */
package com.obnelia.launcher

import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel

class RetryRaLinkDialogCandidatesReference(
    private val viewModel: RetroAchievementsOverlayViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.retryRaLinkDialogCandidates()
}
