package com.obnelia.launcher.ui.home.slidelayout

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

/**
 * Paints the surface's scrim layer over the whole window when its placement is
 * [SlideShadowPlacement.WholeWindow], with the alpha given by [shadowAlpha].
 */
@Composable
fun BoxScope.WholeWindowSlideShadow(
    surface: SlideSurface,
    paneVisible: Boolean,
    cardPaintsArtwork: Boolean,
    shadowAlpha: () -> Float = { 1f },
) {
    val shadow = rememberSlidePlatformShadow(surface, slideLayoutPreview(surface))
    // Returns before painting when the pane is hidden or the placement is not WholeWindow.
    if (!shouldPaintWholeWindowSlideShadow(paneVisible, shadow, cardPaintsArtwork)) return
    // The shadow may still be null here; nothing is painted then.
    shadow?.let { SlideScrimLayer(scrim = it, opacity = shadowAlpha) }
}

/** Whether the shadow is painted over the whole window. */
fun shouldPaintWholeWindowSlideShadow(
    paneVisible: Boolean,
    shadow: SlideScrim?,
    cardPaintsArtwork: Boolean,
): Boolean {
    if (!paneVisible) return false
    return slideShadowPlacement(shadow, cardPaintsArtwork) == SlideShadowPlacement.WholeWindow
}
