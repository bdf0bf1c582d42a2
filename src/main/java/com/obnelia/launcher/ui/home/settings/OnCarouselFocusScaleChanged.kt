/*
 * Forwards a Float scale to setCarouselFocusScale with no clamping or range check of its own.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class OnCarouselFocusScaleChanged(
    private val viewModel: SettingsViewModel,
) : (Float) -> Unit {
    override fun invoke(scale: Float) = viewModel.setCarouselFocusScale(scale)
}
