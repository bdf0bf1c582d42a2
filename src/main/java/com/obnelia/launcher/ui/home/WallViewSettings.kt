package com.obnelia.launcher.ui.home

/** Settings for the Wall view content. */
data class WallViewSettings(
    val platform: WallPlatformSettings = WallPlatformSettings(),
    val game: WallGameSettings = WallGameSettings(),
)
