package com.obnelia.launcher.ui.home

import androidx.compose.ui.graphics.Color

/** A single position/color stop of a [titleReadabilityGradientStops] scrim gradient. */
data class TitleReadabilityGradientStop(
    val position: Float,
    val color: Color,
)
