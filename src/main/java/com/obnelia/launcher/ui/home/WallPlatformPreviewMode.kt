package com.obnelia.launcher.ui.home

/**
 * What a wall platform pane reveals besides the platform itself: preview games, the last played
 * game, or nothing.
 */
enum class WallPlatformPreviewMode {
    /**
     * Preview goes with the state's previewGames, LastPlayed with its lastPlayedGame.
     */
    Preview,
    LastPlayed,
    None,
}
