/*
 * Wraps a GameActions instance as a no-argument function value that calls
 * onDismissGameOverlayPicker each time it is invoked.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions

private class OnDismissGameOverlayPickerRef(
    private val actions: GameActions
) : () -> Unit {
    override fun invoke() = actions.onDismissGameOverlayPicker()
}
