/*
 * Bundles the platform browser's layout and card display switches into one immutable value; only
 * view mode and grid config lack defaults, and only the last-played flag defaults to off.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Immutable

@Immutable
data class PlatformBrowserActionConfig(
    val viewMode: PlatformBrowserViewMode,
    val gridConfig: PlatformBrowserGridConfig,
    val showBackground: Boolean = true,
    val foreground: PlatformCardForeground = PlatformCardForeground.Logo,
    val slidesForeground: PlatformCardForeground = PlatformCardForeground.Logo,
    val showPlatformGameCount: Boolean = true,
    val showPlatformRandomButton: Boolean = true,
    val showPlatformGamePreview: Boolean = true,
    val showPlatformLastPlayed: Boolean = false,
)
