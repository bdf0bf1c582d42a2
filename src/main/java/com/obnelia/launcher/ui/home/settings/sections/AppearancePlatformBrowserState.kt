package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.ui.home.PlatformBrowserGridConfig
import com.obnelia.launcher.ui.home.PlatformBrowserViewMode
import com.obnelia.launcher.ui.home.PlatformCardForeground

/**
 * Snapshot of platform-browser settings.
 */
data class AppearancePlatformBrowserState(
    val enablePlatformBrowser: Boolean,
    val platformSlidesForeground: PlatformCardForeground,
    val showPlatformGameCount: Boolean,
    val showPlatformRandomButton: Boolean,
    val showPlatformGamePreview: Boolean,
    val showPlatformLastPlayed: Boolean,
    val showPlatformBackground: Boolean,
    val platformCardShowBackground: Boolean,
    val platformCardForeground: PlatformCardForeground,
    val platformBrowserViewMode: PlatformBrowserViewMode,
    val platformBrowserGridConfig: PlatformBrowserGridConfig,
)
