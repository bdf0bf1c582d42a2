/*
 * String callback that forwards its text as it is to setRaLinkDialogFilter on the wrapped view
 * model, without trimming or checks.
 */
package com.obnelia.launcher

import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel

class SetRaLinkDialogFilterReference(
    private val viewModel: RetroAchievementsOverlayViewModel,
) : (String) -> Unit {
    override fun invoke(p1: String) = viewModel.setRaLinkDialogFilter(p1)
}
