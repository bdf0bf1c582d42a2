/*
 * Two-argument callback that forwards a pane, typed as Any, and its owns-video flag to the home
 * view model.
 */
package com.obnelia.launcher

import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel

private class PaneGameMediaVideoSetter(
    private val viewModel: HomeViewModel,
) : (Any, Boolean) -> Unit {
    override fun invoke(
        pane: Any,
        ownsVideo: Boolean,
    ) {
        viewModel.setPaneOwnsGameMediaVideo(pane, ownsVideo)
    }
}
