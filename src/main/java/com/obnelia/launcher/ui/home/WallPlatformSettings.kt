/*
 * Bundles wall options; the defaults show the background, a logo foreground and preview mode.
 */
package com.obnelia.launcher.ui.home

data class WallPlatformSettings(
    val showBackground: Boolean = true,
    val foreground: WallPlatformForeground = WallPlatformForeground.Logo,
    val previewMode: WallPlatformPreviewMode = WallPlatformPreviewMode.Preview,
)
