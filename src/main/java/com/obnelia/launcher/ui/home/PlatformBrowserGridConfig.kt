/*
 * Bundles the layout and effect settings for a platform grid; the defaults give four landscape
 * cards per row in a vertical grid, with both animations and outlines turned on.
 */
package com.obnelia.launcher.ui.home

data class PlatformBrowserGridConfig(
    val columnsPerRow: Int = 4,
    val cardShape: PlatformGridCardShape = PlatformGridCardShape.Landscape,
    val gridOrientation: PlatformGridOrientation = PlatformGridOrientation.Vertical,
    val animateActiveCard: Boolean = true,
    val animateAllBackgrounds: Boolean = true,
    val showCardOutline: Boolean = true,
)
