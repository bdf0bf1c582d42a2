/*
 * Hands a tile's layout coordinates to the shared strategy, keyed by game id, the same key the
 * click and long-press actions use to ask for card bounds.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.ui.layout.LayoutCoordinates

import com.obnelia.launcher.ui.home.GameTile

internal class GameTileCoordinatesReporter(
    private val strategy: FlexibleGridViewStrategy,
    private val game: GameTile
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        strategy.rememberCardCoordinates(game.id, coordinates)
    }
}
