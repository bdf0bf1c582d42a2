package com.obnelia.launcher.ui.home

/**
 * Outline-warm pending for a pack ring, together with the ring geometry
 * ([borderWidthPx]/[cornerRadiusPx]) it should be warmed at.
 */
data class PendingRingWarm(
    val request: OutlineWarmRequest,
    val borderWidthPx: Float,
    val cornerRadiusPx: Float,
    val maxSilhouetteComponents: Int = Int.MAX_VALUE
)
