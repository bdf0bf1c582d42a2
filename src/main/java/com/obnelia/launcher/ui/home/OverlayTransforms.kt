/*
 * A scale and offset pair whose defaults leave content unchanged.
 */
package com.obnelia.launcher.ui.home

data class OverlayTransforms(
    val scaleX: Float = 1f,
    val scaleY: Float = 1f,
    val offsetX: Float = 0f,
    val offsetY: Float = 0f,
)
