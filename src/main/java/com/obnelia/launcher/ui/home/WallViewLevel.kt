package com.obnelia.launcher.ui.home

/** The depth level of the Wall view. */
enum class WallViewLevel(val depth: Int) {
    /**
     * Depth starts at zero and grows by one per level.
     */
    PlatformBrowser(0),

    @Suppress("unused") GameList(1),

    @Suppress("unused") Game(2),
}
