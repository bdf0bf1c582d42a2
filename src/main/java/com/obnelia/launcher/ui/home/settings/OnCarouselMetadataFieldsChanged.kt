/*
 * Passes a chosen Set of GameMetadataField to setCarouselMetadataFields as given; an empty set is
 * forwarded too.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class OnCarouselMetadataFieldsChanged(
    private val viewModel: SettingsViewModel,
) : (Set<GameMetadataField>) -> Unit {
    override fun invoke(fields: Set<GameMetadataField>) {
        viewModel.setCarouselMetadataFields(fields)
    }
}
