/*
 * Wraps a PlatformActions instance as a no-argument function value that forwards each call to
 * onDismissPlatformOptions.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.PlatformActions

private class OnDismissPlatformOptionsRef(
    private val actions: PlatformActions
) : () -> Unit {
    override fun invoke() = actions.onDismissPlatformOptions()
}
