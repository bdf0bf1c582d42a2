package com.obnelia.launcher.ui.home

import androidx.compose.runtime.State

/**
 * State needed to draw the animated focus border of a platform grid card.
 */
internal data class PlatformFocusOutline(
    val isActive: Boolean,
    val showOutline: Boolean,
    val borderAlpha: Float,
    val angle: State<Float>?,
    val primaryArgb: Int,
    val whiteArgb: Int,
    val widthPx: Float,
    val drawCache: OutlineDrawCache,
    val maxComponents: Int
)
