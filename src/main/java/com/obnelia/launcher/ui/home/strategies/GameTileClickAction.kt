/*
 * Handles a tap on a game tile. Tapping the active tile launches its game. Tapping any other tile
 * plays a navigation sound and reports that tile's index.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.ui.geometry.Rect

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.GameTile

internal class GameTileClickAction(
    private val isActive: Boolean,
    private val canLaunchGame: Boolean,
    private val strategy: FlexibleGridViewStrategy,
    private val game: GameTile,
    private val onLaunchGame: (GameTile, Boolean) -> Unit,
    private val soundManager: SoundManager,
    private val onGameClicked: (Int) -> Unit,
    private val index: Int,
    private val onStartLaunchAnimation: (GameTile, Rect) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (isActive) {
            // When launching is not allowed, a tap on the active tile does nothing.
            if (canLaunchGame) {
                val sourceBounds = strategy.cardBoundsFor(game.id)
                // Without bounds from the strategy for this id, there is nothing to animate from,
                // so the game launches directly with true as the second argument.
                if (sourceBounds != null) {
                    onStartLaunchAnimation(game, sourceBounds)
                } else {
                    onLaunchGame(game, true)
                }
            }
        } else {
            soundManager.playGameNavigationSound()
            onGameClicked(index)
        }
    }
}
