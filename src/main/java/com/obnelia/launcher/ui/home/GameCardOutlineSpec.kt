package com.obnelia.launcher.ui.home

import androidx.compose.ui.unit.Dp

/**
 * Inputs and visual options for a game card outline.
 */
data class GameCardOutlineSpec(
    val coverUri: String?,
    val overlayUri: String?,
    val overlayMaskUri: String?,
    val overlayActive: Boolean,
    val overlayRotation: Float = 0f,
    val outlineEnabled: Boolean,
    val focusGate: Boolean = true,
    val publishesWarmGeometry: Boolean = true,
    val imageLoaded: Boolean,
    val frameAspectRatio: Float,
    val overlayFrameAspectRatio: Float = 0f,
    val cornerRadius: Dp,
    val borderWidthPx: Float,
    val borderAlpha: Float = 1f,
    val cachePolicy: OutlineRingCachePolicy = OutlineRingCachePolicy.RetainWhileComposed,
)
