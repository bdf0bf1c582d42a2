package com.obnelia.launcher.ui.home

import com.obnelia.launcher.managers.DualScreenManager

/**
 * Wall-local platform view state: the platform, its preview games and its last played game.
 */
data class WallPlatformContentState(
    val platform: DualScreenManager.PlatformInfo,
    val previewGames: List<GameTile> = emptyList(),
    val lastPlayedGame: GameTile? = null,
)
