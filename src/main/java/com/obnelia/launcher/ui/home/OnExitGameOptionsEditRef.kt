/*
 * Wraps GameActions as a no-argument function value that calls onExitGameOptionsEdit on each
 * invocation.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions

private class OnExitGameOptionsEditRef(
    private val actions: GameActions
) : () -> Unit {
    override fun invoke() = actions.onExitGameOptionsEdit()
}
