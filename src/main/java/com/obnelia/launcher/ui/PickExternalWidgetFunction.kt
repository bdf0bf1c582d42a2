/*
 * Exposes ActivityCallbacks.pickExternalWidget as a one-argument function value that holds no
 * state beyond the receiver.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.ui.home.ActivityCallbacks
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId

internal class PickExternalWidgetFunction(private val receiver: ActivityCallbacks) : (ExternalWidgetSlotId) -> Unit {
	override fun invoke(p1: ExternalWidgetSlotId) = receiver.pickExternalWidget(p1)
}
