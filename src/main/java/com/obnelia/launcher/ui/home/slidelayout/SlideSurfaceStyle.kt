/*
 * Bundles display options with defaults: foreground and preview media animate, foreground images
 * size to MaxBounds, the preview fan is highlighted, and titles are white with no readability
 * treatment.
 */
package com.obnelia.launcher.ui.home.slidelayout

import androidx.compose.ui.graphics.Color
import com.obnelia.launcher.ui.designsystem.style.TextReadability

data class SlideSurfaceStyle(
    val animateForegroundMedia: Boolean = true,
    val imageForegroundSizing: SlideImageForegroundSizing = SlideImageForegroundSizing.MaxBounds,
    val animatePreviewMedia: Boolean = true,
    val highlightPreviewFan: Boolean = true,
    val titleColor: Color = Color.White,
    val titleReadability: TextReadability? = null,
)
