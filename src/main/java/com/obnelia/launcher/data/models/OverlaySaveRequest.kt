/*
 * Carries every setting needed to save one platform's overlay. The overlay source URI and the
 * preset are both nullable, so a request may carry either, both or neither.
 */
package com.obnelia.launcher.data.models

import com.obnelia.launcher.domain.theme.OverlayFitMode

/**
 * Only overlayAspectRatio has a default (null), so callers may omit it.
 */
data class OverlaySaveRequest(
    val platformId: String,
    val overlaySourceUri: String?,
    val overlayPreset: OverlayPreset?,
    val overlayMaskSourceUri: String?,
    val enabled: Boolean,
    val scaleX: Float,
    val scaleY: Float,
    val offsetX: Float,
    val offsetY: Float,
    val maskRoundness: Float,
    val spinEnabled: Boolean,
    val spinOverlayEnabled: Boolean,
    val preserveAspectRatio: Boolean,
    val fitMode: OverlayFitMode,
    val overlayCoverAspectRatio: Float,
    val overlayAspectRatio: Float? = null
)
