/*
 * Forwards the Boolean for the metadata-first option to setCarouselMetadataFirst on the held view
 * model.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class OnCarouselMetadataFirstChanged(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setCarouselMetadataFirst(enabled)
}
