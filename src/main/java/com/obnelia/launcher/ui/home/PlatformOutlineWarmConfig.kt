package com.obnelia.launcher.ui.home

import androidx.compose.ui.unit.IntSize

/**
 * Warm-outline styling for a platform card: padded size, border width,
 * foreground role and silhouette component limit.
 */
data class PlatformOutlineWarmConfig internal constructor(
    val paddedCardSizePx: IntSize,
    val borderWidthPx: Float,
    val foregroundRole: String,
    val maxSilhouetteComponents: Int
)
