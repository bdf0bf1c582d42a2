/*
 * Presents GameActions as a two-argument function value that forwards the tile and its Compose
 * Rect to onGameLongPress without change, and the Rect may be null.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.ui.geometry.Rect
import com.obnelia.launcher.ui.home.actions.GameActions

private class OnGameLongPressRef(
    private val actions: GameActions
) : (GameTile, Rect?) -> Unit {
    override fun invoke(tile: GameTile, rect: Rect?) = actions.onGameLongPress(tile, rect)
}
