/*
 * Holds the same four fields as RandomGameSpinPayload: reel labels, target index, target game and
 * sound flag.
 */
package com.obnelia.launcher.ui.home

internal data class WallRandomGameSpinPayload(
    val reelItems: List<String>,
    val targetIndex: Int,
    val targetGame: GameTile,
    val suppressLaunchSound: Boolean
)
