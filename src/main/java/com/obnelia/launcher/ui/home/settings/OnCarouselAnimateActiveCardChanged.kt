/*
 * Adapts the settings view model into a (Boolean) -> Unit callback, passing each toggle value
 * straight to setCarouselAnimateActiveCard.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class OnCarouselAnimateActiveCardChanged(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setCarouselAnimateActiveCard(enabled)
}
