package com.obnelia.launcher.ui.home

import com.obnelia.launcher.managers.DualScreenManager

/** What the Wall view renders for a resolved [WallViewTarget]. */
sealed interface WallViewDisplay {
    /**
     * Rendered as the no-game-selected placeholder text.
     */
    data object Empty : WallViewDisplay

    data class Game(val game: DualScreenManager.GameInfo) : WallViewDisplay

    data class Platform(val state: WallPlatformContentState) : WallViewDisplay
}
