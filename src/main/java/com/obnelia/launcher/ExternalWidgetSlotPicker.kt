/*
 * Adapts the widget picker launcher's pick call into a function of a slot id so that it can be
 * passed on as a callback.
 */
package com.obnelia.launcher

import com.obnelia.launcher.managers.ExternalWidgetPickerLauncher
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId

private class ExternalWidgetSlotPicker(
    private val launcher: ExternalWidgetPickerLauncher,
) : (ExternalWidgetSlotId) -> Unit {
    override fun invoke(slotId: ExternalWidgetSlotId) {
        launcher.pick(slotId)
    }
}
