/*
 * Lets a caller pass a CarouselHorizontalAlignment as a plain function value; invoking it only
 * calls setCarouselHorizontalAlignment on the held view model.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.CarouselHorizontalAlignment
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class OnCarouselHorizontalAlignmentChanged(
    private val viewModel: SettingsViewModel,
) : (CarouselHorizontalAlignment) -> Unit {
    override fun invoke(alignment: CarouselHorizontalAlignment) {
        viewModel.setCarouselHorizontalAlignment(alignment)
    }
}
