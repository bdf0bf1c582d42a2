package com.obnelia.launcher.ui.home.random

import com.obnelia.launcher.ui.home.GameTile

/**
 * One spin, fully decided up front: the reel to spin and the game it stops on.
 */
internal data class RandomGameSpin(
    /** Game names in reel order. */
    val reelItems: List<String>,
    /** Index into [reelItems] of the title that was picked. */
    val targetIndex: Int,
    /** The game chosen - the title the reel is expected to stop on. */
    val targetGame: GameTile,
    /** Whether the launch sound is withheld for this spin. */
    val suppressLaunchSound: Boolean,
)
