package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions

private class OnLaunchClickRef(
    private val actions: GameActions
) : (GameTile?) -> Unit {
    /**
     * A null tile is accepted and passed through to onLaunchClick.
     */
    override fun invoke(tile: GameTile?) = actions.onLaunchClick(tile)
}
