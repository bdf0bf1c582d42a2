/*
 * Pairs a Compose painter with the URI it was loaded from.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.ui.graphics.painter.Painter

internal data class PlatformBackgroundPainter(
    val uri: String,
    val painter: Painter,
)
