package com.obnelia.launcher.ui.home

/**
 * Sealed, so an exhaustive when over these three cases needs no else branch.
 */
sealed interface PlatformCardOutline {
    data object CardRect : PlatformCardOutline
    data object Pending : PlatformCardOutline
    data class Silhouette(
        val ringData: OutlineRingData,
        val uniformHighlight: Boolean,
        val widthFraction: Float,
        val heightFraction: Float,
        val borderWidthPx: Float
    ) : PlatformCardOutline
}
