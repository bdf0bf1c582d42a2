/*
 * Zero-argument callback that calls the AppDrawerActions receiver's onToggleAppDrawer once per
 * invocation, returning nothing.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.AppDrawerActions

class OnToggleAppDrawer(
    private val receiver: AppDrawerActions,
) : () -> Unit {
    override fun invoke() {
        receiver.onToggleAppDrawer()
    }
}
