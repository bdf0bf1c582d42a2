package com.obnelia.launcher.ui.home

/** What the foreground image is. */
enum class WallGameForeground {
    Title,
    /**
     * Default used by WallGameSettings when no foreground is given.
     */
    Logo,
    None,
}
