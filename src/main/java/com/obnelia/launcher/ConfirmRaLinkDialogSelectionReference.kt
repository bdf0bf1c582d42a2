/*
 * Wraps the view model's confirmRaLinkDialogSelection call in a no-argument function object that
 * forwards each invocation directly.
 */
package com.obnelia.launcher

import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel

class ConfirmRaLinkDialogSelectionReference(
    private val viewModel: RetroAchievementsOverlayViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.confirmRaLinkDialogSelection()
}
