/*
 * Bundles reel labels, a target index with its game, and a launch-sound suppression flag.
 */
package com.obnelia.launcher.ui.home

internal data class RandomGameSpinPayload(
    val reelItems: List<String>,
    val targetIndex: Int,
    val targetGame: GameTile,
    val suppressLaunchSound: Boolean
)
