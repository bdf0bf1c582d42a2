package com.obnelia.launcher.ui.home.input

/**
 * Identifies which browsing view the user is currently in for alphabet jump context resolution.
 */
enum class BrowsingContext {
    /** Platform browser shown as a list. */
    PLATFORM_BROWSER,
    /** Platform browser shown as a grid. */
    PLATFORM_BROWSER_GRID,
    /** Games view. */
    GAMES_VIEW,
    /** Games view without a platform browser. */
    GAMES_VIEW_NO_BROWSER,
}
