/*
 * Wraps the view model as a (Boolean) -> Unit callback; every call forwards the flag unchanged to
 * setCarouselBalancedLogo.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class OnCarouselBalancedLogoChanged(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setCarouselBalancedLogo(enabled)
}
