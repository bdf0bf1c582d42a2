package com.obnelia.launcher.ui.home

import androidx.compose.runtime.State
import androidx.compose.ui.unit.IntSize

/**
 * Cached geometry and drawing options used by the card outline modifier.
 */
class GameCardOutlineState internal constructor(
    internal val mode: CardOutlineMode,
    internal val overlayRing: OutlineRingData?,
    internal val coverRing: OutlineRingData?,
    internal val borderWidthPx: Float,
    internal val cornerRadiusPx: Float,
    internal val borderAlpha: Float,
    internal val overlayRotation: Float,
    internal val primaryArgb: Int,
    internal val whiteArgb: Int,
    internal val gradientAngle: State<Float>?,
    internal val drawCache: OutlineDrawCache,
    internal val onMeasured: (IntSize) -> Unit,
)
