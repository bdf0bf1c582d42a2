/*
 * Packages openRaInfoDialog on the supplied view model as a () -> Unit object with no added logic.
 */
package com.obnelia.launcher

import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel

class OpenRaInfoDialogReference(
    private val viewModel: RetroAchievementsOverlayViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.openRaInfoDialog()
}
