/*
 * Exposes setCarouselNameDisplay as a (CarouselNameDisplay) -> Unit callback, so the caller needs
 * only this object, not the view model.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.CarouselNameDisplay
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class OnCarouselNameDisplayChanged(
    private val viewModel: SettingsViewModel,
) : (CarouselNameDisplay) -> Unit {
    override fun invoke(display: CarouselNameDisplay) = viewModel.setCarouselNameDisplay(display)
}
