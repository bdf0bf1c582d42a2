/*
 * Exposes DualScreenActions as a function value taking a Boolean and passes that flag unchanged to
 * onDualScreenEnabledChanged on each call.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.DualScreenActions

private class OnDualScreenEnabledChangedRef(
    private val actions: DualScreenActions
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = actions.onDualScreenEnabledChanged(enabled)
}
