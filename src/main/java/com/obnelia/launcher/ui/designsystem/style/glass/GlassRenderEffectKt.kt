package com.obnelia.launcher.ui.designsystem.style.glass

import androidx.compose.ui.graphics.Color
import dev.chrisbanes.haze.HazeStyle

/** The style's background colour, or null when it is unspecified. */
internal fun HazeStyle.backgroundFillOrNull(): Color? =
  backgroundColor.takeUnless { it == Color.Unspecified }
