package com.obnelia.launcher.ui.home.settings

/** Tabs inside the Appearance settings group. */
enum class AppearanceTab {
    /**
     * Declaration order sets each entry's ordinal and its place in entries.
     */
    Theme,
    PlatformBrowser,
    GamesView
}
