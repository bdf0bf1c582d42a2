/*
 * Forwards a Float ratio to setCarouselHeightRatio unchanged, without checking its range here.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class OnCarouselHeightRatioChanged(
    private val viewModel: SettingsViewModel,
) : (Float) -> Unit {
    override fun invoke(ratio: Float) = viewModel.setCarouselHeightRatio(ratio)
}
