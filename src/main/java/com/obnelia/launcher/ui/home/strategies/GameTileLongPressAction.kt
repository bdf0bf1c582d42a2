/*
 * Reports a long press on a game tile together with the card's bounds from the shared strategy,
 * which may be null.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.ui.geometry.Rect

import com.obnelia.launcher.ui.home.GameTile

internal class GameTileLongPressAction(
    private val onGameLongPressed: (GameTile, Rect?) -> Unit,
    private val game: GameTile,
    private val strategy: FlexibleGridViewStrategy
) : () -> Unit {
    override fun invoke() {
        onGameLongPressed(game, strategy.cardBoundsFor(game.id))
    }
}
