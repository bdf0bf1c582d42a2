/*
 * Bundles the five overlay settings, which clampOverlayConfigValues returns range-limited.
 */
package com.obnelia.launcher.ui.home

internal data class OverlayConfigValues(
    val scaleX: Float,
    val scaleY: Float,
    val offsetX: Float,
    val offsetY: Float,
    val maskRoundness: Float
)
