/*
 * Click handler for a game card: a click on the active card launches the game, and a click on any
 * other card plays the navigation sound and passes its index to onGameClicked.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.ui.geometry.Rect

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.GameTile

private class GameLaunchAction(
    private val isActive: Boolean,
    private val canLaunchGame: Boolean,
    private val strategy: ListViewStrategy,
    private val game: GameTile,
    private val onLaunchGame: (GameTile, Boolean) -> Unit,
    private val soundManager: SoundManager,
    private val onGameClicked: (Int) -> Unit,
    private val index: Int,
    private val onStartLaunchAnimation: (GameTile, Rect) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (isActive) {
            // On the active card with canLaunchGame false, the click does nothing.
            if (canLaunchGame) {
                val sourceBounds = strategy.cardBoundsFor(game.id)
                // With no known card bounds there is no animation source, so the game launches
                // directly.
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
