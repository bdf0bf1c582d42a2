package com.obnelia.launcher.ui.home

/** Context in which the Wall view content is shown. */
enum class WallViewContext {
    /**
     * Declaration order fixes each value's ordinal.
     */
    PlatformBrowser,

    GameBrowser,
}
