/*
 * Wraps AppDrawerActions as a no-argument function value that calls onOpenAppDrawer on each
 * invocation.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.AppDrawerActions

private class OnOpenAppDrawerRef(
    private val actions: AppDrawerActions
) : () -> Unit {
    override fun invoke() = actions.onOpenAppDrawer()
}
