package com.obnelia.launcher.ui.home.retroachievements

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Local card surface colors.
 */
data class RaCardSurfaceColors(
    val containerColor: Color,
    val gradientOverlay: Brush?,
    val border: Color,
    val primaryContent: Color,
    val secondaryContent: Color,
    val metaContent: Color,
    val edgeHighlight: Color,
)
