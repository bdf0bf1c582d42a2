/*
 * Wraps GameActions as a function value taking a String and forwards that name unchanged to
 * onGameOptionsNameChange.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions

private class OnGameOptionsNameChangeRef(
    private val actions: GameActions
) : (String) -> Unit {
    override fun invoke(name: String) = actions.onGameOptionsNameChange(name)
}
