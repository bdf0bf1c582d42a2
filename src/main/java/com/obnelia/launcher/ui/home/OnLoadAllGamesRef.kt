/*
 * Wraps GameActions as a function value taking a String and forwards that id unchanged to
 * onLoadAllGames.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions

private class OnLoadAllGamesRef(
    private val actions: GameActions
) : (String) -> Unit {
    override fun invoke(id: String) = actions.onLoadAllGames(id)
}
