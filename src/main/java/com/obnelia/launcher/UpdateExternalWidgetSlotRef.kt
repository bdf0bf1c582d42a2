/*
 * Callable object that forwards a widget slot assignment to the settings view model's
 * updateExternalWidgetSlot.
 */
package com.obnelia.launcher

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId
import com.obnelia.launcher.ui.secondary.widgets.WidgetBoardSlotAssignment

// region CallbackReferences

private class UpdateExternalWidgetSlotRef(
    private val viewModel: SettingsViewModel,
) : (ExternalWidgetSlotId, WidgetBoardSlotAssignment?) -> Unit {
    override fun invoke(slotId: ExternalWidgetSlotId, assignment: WidgetBoardSlotAssignment?) {
        // A null assignment is passed through unchanged, so its meaning is decided by the view
        // model.
        viewModel.updateExternalWidgetSlot(slotId, assignment)
    }
}
