package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.runtime.ProduceStateScope
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

/**
 * Loads the names of the platforms linked to the overlay with the given id.
 */
internal suspend fun ProduceStateScope<List<String>>.revertingNames(
    model: ThemeHubViewModel,
    id: String,
) {
    // The state keeps its initial value until this suspending lookup returns, and the whole list
    // is then assigned in one step.
    value = model.linkedOverlayPlatformNames(id)
}
