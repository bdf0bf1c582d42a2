/*
 * Bundles the overlay editor's transform, mask, spin and fit settings into one immutable value; as
 * a data class, snapshots with equal fields compare equal.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.domain.theme.OverlayFitMode

data class OverlayEditSnapshot(
    val scaleX: Float,
    val scaleY: Float,
    val offsetX: Float,
    val offsetY: Float,
    val maskRoundness: Float,
    val spinEnabled: Boolean,
    val spinOverlayEnabled: Boolean,
    val fitMode: OverlayFitMode,
    val coverAspectRatio: Float,
    val frameAspectRatio: Float?,
    val maskUri: String?
)
