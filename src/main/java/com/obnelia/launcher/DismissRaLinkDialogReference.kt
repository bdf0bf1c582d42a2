/*
 * Exposes dismissRaLinkDialog of the held view model as a no-argument callback that forwards every
 * call.
 */
package com.obnelia.launcher

import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel

class DismissRaLinkDialogReference(
    private val viewModel: RetroAchievementsOverlayViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.dismissRaLinkDialog()
}
