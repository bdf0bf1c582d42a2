package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import com.obnelia.launcher.ui.secondary.widgets.SecondaryWidget

/**
 * Forwards virtual widget order changes to the settings VM.
 */
internal class VirtualWidgetOrderChangedCallback(private val viewModel: SettingsViewModel) :
    (List<SecondaryWidget>) -> Unit {
    /**
     * The reordered list goes to the VM as given; nothing is filtered here.
     */
    override fun invoke(widget: List<SecondaryWidget>) = viewModel.setVirtualWidgetOrder(widget)
}
