/*
 * Carries the settings for saving one user overlay: its source image or preset, mask, scale,
 * offset, spin and fit behaviour.
 */
package com.obnelia.launcher.data.models

import com.obnelia.launcher.domain.theme.OverlayFitMode

/**
 * Only overlayAspectRatio has a default (null), so every other field must be passed when building
 * a request.
 */
data class UserOverlaySaveRequest(
    val entryId: String?,
    val name: String,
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
