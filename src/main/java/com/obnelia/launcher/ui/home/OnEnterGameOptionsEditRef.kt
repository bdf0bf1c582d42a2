/*
 * Wraps GameActions as a no-argument function value that calls onEnterGameOptionsEdit on each
 * invocation.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions

private class OnEnterGameOptionsEditRef(
    private val actions: GameActions
) : () -> Unit {
    override fun invoke() = actions.onEnterGameOptionsEdit()
}
