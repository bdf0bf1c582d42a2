/*
 * Long-press handler for a game card: passes the game and the flip source bounds the strategy
 * gives for its id to onGameLongPressed.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.ui.geometry.Rect

import com.obnelia.launcher.ui.home.GameTile

private class GameLongPressAction(
    private val onGameLongPressed: (GameTile, Rect) -> Unit,
    private val game: GameTile,
    private val strategy: ListViewStrategy,
) : () -> Unit {
    override fun invoke() {
        onGameLongPressed(game, strategy.flipSourceBoundsFor(game.id))
    }
}
