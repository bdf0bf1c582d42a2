/*
 * Turns the view model's dismissRaInfoDialog into a () -> Unit object, and each call forwards
 * straight through.
 */
package com.obnelia.launcher

import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel

class DismissRaInfoDialogReference(
    private val viewModel: RetroAchievementsOverlayViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.dismissRaInfoDialog()
}
