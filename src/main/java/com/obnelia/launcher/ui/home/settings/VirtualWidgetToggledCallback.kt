package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import com.obnelia.launcher.ui.secondary.widgets.SecondaryWidget

/**
 * Forwards virtual widget enable toggles to the settings VM.
 */
internal class VirtualWidgetToggledCallback(private val viewModel: SettingsViewModel) :
    (SecondaryWidget, Boolean) -> Unit {
    /**
     * w and b are passed in order; b is the enable flag for w.
     */
    override fun invoke(w: SecondaryWidget, b: Boolean) = viewModel.toggleVirtualWidget(w, b)
}
