/*
 * Carries a confirmed launch: the tile, optional bounds, the display id, an animation style
 * defaulting to CARTRIDGE, and an optional intro video URI.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.ui.geometry.Rect

import com.obnelia.launcher.data.models.LaunchAnimationStyle

internal data class WallConfirmedLaunch(
    val gameTile: GameTile,
    val bounds: Rect?,
    val displayId: Int,
    val launchAnimationStyle: LaunchAnimationStyle =
        LaunchAnimationStyle.CARTRIDGE,
    val introVideoUri: String? = null,
)
