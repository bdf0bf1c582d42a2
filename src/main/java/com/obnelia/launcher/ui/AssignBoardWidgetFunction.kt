/*
 * Adapts ActivityCallbacks into a plain function value that assigns a board widget type to an
 * external widget slot.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.ui.home.ActivityCallbacks
import com.obnelia.launcher.ui.secondary.widgets.BoardWidgetType
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId

internal class AssignBoardWidgetFunction(private val receiver: ActivityCallbacks) : (ExternalWidgetSlotId, BoardWidgetType) -> Unit {
	/**
	 * Forwards both arguments unchanged and in the same order.
	 */
	override fun invoke(p1: ExternalWidgetSlotId, p2: BoardWidgetType) = receiver.assignBoardWidget(p1, p2)
}
