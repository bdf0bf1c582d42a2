/*
 * Forwards each Boolean toggle to setCarouselShowCardOutline; the class holds no state beyond the
 * view model reference.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class OnCarouselShowCardOutlineChanged(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setCarouselShowCardOutline(enabled)
}
