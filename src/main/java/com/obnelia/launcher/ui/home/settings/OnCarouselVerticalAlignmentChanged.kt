/*
 * Lets a CarouselVerticalAlignment choice be handed over as a function value; invoking it calls
 * setCarouselVerticalAlignment on the held view model and nothing else.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.CarouselVerticalAlignment
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class OnCarouselVerticalAlignmentChanged(
    private val viewModel: SettingsViewModel,
) : (CarouselVerticalAlignment) -> Unit {
    override fun invoke(alignment: CarouselVerticalAlignment) {
        viewModel.setCarouselVerticalAlignment(alignment)
    }
}
