/*
 * Wraps GameActions as a function value taking a GameTile and forwards that tile unchanged to
 * onLaunchClick.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions

private class OnLaunchClickRef(
    private val actions: GameActions
) : (GameTile) -> Unit {
    override fun invoke(tile: GameTile) = actions.onLaunchClick(tile)
}
