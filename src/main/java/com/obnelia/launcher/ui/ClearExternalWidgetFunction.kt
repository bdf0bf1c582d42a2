/*
 * Adapts an ActivityCallbacks receiver into a plain function of ExternalWidgetSlotId, passing each
 * slot id straight to clearExternalWidget.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.ui.home.ActivityCallbacks
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId

class ClearExternalWidgetFunction(
    private val receiver: ActivityCallbacks
) : (ExternalWidgetSlotId) -> Unit {
    override fun invoke(slotId: ExternalWidgetSlotId) = receiver.clearExternalWidget(slotId)
}
