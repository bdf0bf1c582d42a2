/*
 * Picks the style and custom wallpaper URI for a render target. The primary display and the
 * virtual secondary overlay always use the primary settings, and a physical secondary display uses
 * them only when secondaryBackgroundUsesPrimary is true.
 */
@file:JvmName("DisplayBackgroundConfigKt")

package com.obnelia.launcher.ui.home.background

internal fun resolveDisplayBackgroundConfig(
    target: BackgroundDisplayTarget,
    primaryStyle: BackgroundStyle,
    primaryCustomWallpaperUri: String?,
    secondaryBackgroundUsesPrimary: Boolean,
    secondaryStyle: BackgroundStyle,
    secondaryCustomWallpaperUri: String?,
): DisplayBackgroundConfig = when (target) {
    BackgroundDisplayTarget.PrimaryDisplay,
    BackgroundDisplayTarget.VirtualSecondaryOverlay,
        -> DisplayBackgroundConfig(
            style = primaryStyle,
            customWallpaperUri = primaryCustomWallpaperUri,
        )
    BackgroundDisplayTarget.PhysicalSecondaryDisplay ->
        if (secondaryBackgroundUsesPrimary) {
            DisplayBackgroundConfig(
                style = primaryStyle,
                customWallpaperUri = primaryCustomWallpaperUri,
            )
        } else {
            // Style and URI always come from the same side, so a secondary style is never paired
            // with the primary URI.
            DisplayBackgroundConfig(
                style = secondaryStyle,
                customWallpaperUri = secondaryCustomWallpaperUri,
            )
        }
}
