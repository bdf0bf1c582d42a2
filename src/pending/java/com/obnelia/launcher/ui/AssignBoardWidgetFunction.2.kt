/*
 * Adapts an ActivityCallbacks receiver into a two-argument function that passes a slot id and a
 * BoardWidgetType to assignBoardWidget.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.ui.home.ActivityCallbacks
import com.obnelia.launcher.ui.secondary.widgets.BoardWidgetType
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId

class AssignBoardWidgetFunction(
    private val receiver: ActivityCallbacks
) : (ExternalWidgetSlotId, BoardWidgetType) -> Unit {
    /**
     * Both arguments go through unchanged, in this order.
     */
    override fun invoke(slotId: ExternalWidgetSlotId, widgetType: BoardWidgetType) = receiver.assignBoardWidget(slotId, widgetType)
}
