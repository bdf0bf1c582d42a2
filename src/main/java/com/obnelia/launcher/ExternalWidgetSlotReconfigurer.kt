/*
 * Adapts the widget picker launcher's reconfigure call into a function of a slot id so that it can
 * be passed on as a callback.
 */
package com.obnelia.launcher

import com.obnelia.launcher.managers.ExternalWidgetPickerLauncher
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId

private class ExternalWidgetSlotReconfigurer(
    private val launcher: ExternalWidgetPickerLauncher,
) : (ExternalWidgetSlotId) -> Unit {
    override fun invoke(slotId: ExternalWidgetSlotId) {
        launcher.reconfigure(slotId)
    }
}
