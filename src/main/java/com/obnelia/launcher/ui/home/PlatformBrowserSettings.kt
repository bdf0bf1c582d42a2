/*
 * Holds the platform browser's display options as one immutable value; insets are plain Float dp
 * amounts while paddings use the Compose Dp type.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Only the two global background fields lack defaults; the rest start in slides view with logo
 * foregrounds, backgrounds shown and zero insets.
 */
data class PlatformBrowserSettings(
    val globalPlatformBackgroundUri: String?,
    val useGlobalBackgroundForAll: Boolean,
    val slidesForeground: PlatformCardForeground = PlatformCardForeground.Logo,
    val showPlatformGamePreview: Boolean = true,
    val showPlatformLastPlayed: Boolean = false,
    val showPlatformBackground: Boolean = true,
    val showBackground: Boolean = true,
    val foreground: PlatformCardForeground = PlatformCardForeground.Logo,
    val viewMode: PlatformBrowserViewMode = PlatformBrowserViewMode.Slides,
    val gridConfig: PlatformBrowserGridConfig = PlatformBrowserGridConfig(),
    val overlayBottomInsetDp: Float = 0f,
    val overlayTopInsetDp: Float = 0f,
    val captureActiveCardFrameSnapshot: Boolean = false,
    val hideActiveCard: Boolean = false,
    val contentTopPadding: Dp = 0.dp,
    val contentBottomPadding: Dp = 0.dp,
)
