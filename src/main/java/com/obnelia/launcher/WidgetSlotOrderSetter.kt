/*
 * Callback that hands an ordered list of widget board slot assignments to the settings view model,
 * keeping the list order exactly as given.
 */
package com.obnelia.launcher

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import com.obnelia.launcher.ui.secondary.widgets.WidgetBoardSlotAssignment

private class WidgetSlotOrderSetter(
    private val viewModel: SettingsViewModel,
) : (List<WidgetBoardSlotAssignment>) -> Unit {
    override fun invoke(orderedWidgets: List<WidgetBoardSlotAssignment>) {
        viewModel.reorderExternalWidgetSlots(orderedWidgets)
    }
}
