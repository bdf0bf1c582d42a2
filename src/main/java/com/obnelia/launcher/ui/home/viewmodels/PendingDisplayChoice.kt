package com.obnelia.launcher.ui.home.viewmodels

import androidx.compose.ui.geometry.Rect
import com.obnelia.launcher.ui.home.GameTile

/**
 * A pending choice of display for [gameTile], with the current display id and optional [bounds].
 */
data class PendingDisplayChoice(
    val gameTile: GameTile,
    val platformName: String,
    val currentDisplayId: Int,
    val bounds: Rect? = null,
)
