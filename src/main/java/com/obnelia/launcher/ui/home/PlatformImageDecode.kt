/*
 * Supplies fixed Coil decode sizes for platform logos, icons and backgrounds, and picks a square
 * background size from the grid's column count.
 */
package com.obnelia.launcher.ui.home

import coil.size.Size

object PlatformImageDecode {
    private const val BACKGROUND_EDGE_SMALL = 320
    private const val BACKGROUND_EDGE_MEDIUM = 480
    private const val BACKGROUND_EDGE_LARGE = 640
    private const val BACKGROUND_COLUMNS_MEDIUM_MAX = 4
    private const val BACKGROUND_COLUMNS_LARGE_MAX = 2

    val logo = Size(512, 512)
    val icon = Size(320, 320)
    val background = Size(640, 640)

    fun backgroundForColumns(columns: Int): Size {
        val edge = backgroundEdgeForColumns(columns)
        return Size(edge, edge)
    }

    // More columns mean smaller cards, so backgrounds are decoded at a smaller edge.
    fun backgroundEdgeForColumns(columns: Int): Int =
        when {
            // Tiers: 1 or 2 columns decode at 640, 3 or 4 at 480, and 5 or more at 320; zero or
            // negative counts also land in the 640 tier.
            columns <= BACKGROUND_COLUMNS_LARGE_MAX -> BACKGROUND_EDGE_LARGE
            columns <= BACKGROUND_COLUMNS_MEDIUM_MAX -> BACKGROUND_EDGE_MEDIUM
            else -> BACKGROUND_EDGE_SMALL
        }
}
