/*
 * Holds the current browser view mode and grid settings with display toggles; both foregrounds
 * default to Logo, and every toggle defaults to on except last-played.
 */
package com.obnelia.launcher.ui.home

data class PlatformBrowserViewModeSelectorConfig(
    val currentMode: PlatformBrowserViewMode,
    val gridConfig: PlatformBrowserGridConfig,
    val showBackground: Boolean = true,
    val foreground: PlatformCardForeground = PlatformCardForeground.Logo,
    val slidesForeground: PlatformCardForeground = PlatformCardForeground.Logo,
    val showPlatformGameCount: Boolean = true,
    val showPlatformRandomButton: Boolean = true,
    val showPlatformGamePreview: Boolean = true,
    val showPlatformLastPlayed: Boolean = false,
    val showPlatformBackground: Boolean = true
)
