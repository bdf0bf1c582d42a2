/*
 * Builds the wall slide's resolved canvas from the platform settings and content state. The preset
 * and content data feed the stored-or-preset layout step, whose layout and canvas flag combine
 * with visibility settings to give availability; the resolver then trims the layout and picks the
 * card variant.
 */
package com.obnelia.launcher.ui.home.slidelayout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.obnelia.launcher.ui.home.WallPlatformContentState
import com.obnelia.launcher.ui.home.WallPlatformSettings
import com.obnelia.launcher.ui.home.asSlidePreviewArea

/**
 * Resolves the wall's slide canvas: the platform's preset layout (or the stored one that replaces
 * it), the content availability, and the card variant of the resolved layout.
 */
@Composable
fun rememberWallSlideCanvas(
    settings: WallPlatformSettings,
    state: WallPlatformContentState,
    metrics: SlideCanvasMetrics,
    cardPaintsArtwork: Boolean,
    keepPlaceholders: Boolean = false,
): ResolvedSlideCanvas {
    val content = remember(state) { wallSlideContentData(state) }
    // Keyed only on foreground and preview mode, so other settings changes reuse the same preset.
    val preset = remember(settings.foreground, settings.previewMode) {
        SlideLayoutPresets.wall(settings.foreground, settings.previewMode)
    }

    val frozen = rememberSlideLayout(SlideSurface.Wall, preset, slideLayoutPreview(SlideSurface.Wall), metrics)
    val availability = slideAvailability(
        settings = SlideVisibilitySettings.of(settings.previewMode.asSlidePreviewArea()),
        data = content,
        canvasActive = frozen.canvasActive,
        keepPlaceholders = keepPlaceholders,
    )

    // Re-resolves only when the layout, availability or card flag changes.
    val resolved = remember(frozen.layout, availability, cardPaintsArtwork) {
        slideLayoutForCard(SlideLayoutResolver.resolve(frozen.layout, availability), cardPaintsArtwork)
    }
    // Remembering the wrapper keeps one instance while both inputs are unchanged.
    return remember(resolved, frozen.canvasActive) {
        ResolvedSlideCanvas(layout = resolved, canvasActive = frozen.canvasActive)
    }
}
