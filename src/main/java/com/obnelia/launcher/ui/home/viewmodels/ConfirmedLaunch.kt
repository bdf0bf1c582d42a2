package com.obnelia.launcher.ui.home.viewmodels

import androidx.compose.ui.geometry.Rect
import com.obnelia.launcher.data.models.LaunchAnimationStyle
import com.obnelia.launcher.ui.home.GameTile

/**
 * Represents a confirmed game launch with all context needed to initiate the launch.
 *
 * @property gameTile The GameTile being launched
 * @property bounds Bounds of the launched tile, or null
 * @property displayId The id of the display that triggered the launch
 * @property launchAnimationStyle The style of the launch animation to play
 * @property introVideoUri The intro video URI, or null
 */
data class ConfirmedLaunch(
    val gameTile: GameTile,
    val bounds: Rect?,
    val displayId: Int,
    val launchAnimationStyle: LaunchAnimationStyle = LaunchAnimationStyle.CARTRIDGE,
    val introVideoUri: String? = null
)
