/*
 * Carries an optional Painter together with a Modifier as one value.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter

data class LaunchOverlayLayer(
    val painter: Painter?,
    val contentMaskModifier: Modifier,
)
