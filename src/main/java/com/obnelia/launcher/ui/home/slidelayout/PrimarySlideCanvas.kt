/*
 * Builds the primary wall canvas from the classic preset for the given foreground. It turns that
 * preset into a layout, works out what may show from the preview area, data and canvas flags, then
 * resolves and trims the layout for card use.
 */
package com.obnelia.launcher.ui.home.slidelayout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.obnelia.launcher.ui.home.PlatformCardForeground

@Composable
fun rememberPrimarySlideCanvas(
    foreground: PlatformCardForeground,
    previewArea: SlidePreviewAreaMode,
    data: SlideContentData,
    metrics: SlideCanvasMetrics,
    forCard: Boolean,
    canvasFlag: Boolean = false,
): ResolvedSlideCanvas {
  val presetLayout = remember(foreground) { SlideLayoutPresets.classic(foreground) }
  val preview = slideLayoutPreview(SlideSurface.Primary)
  val layout = rememberSlideLayout(SlideSurface.Primary, presetLayout, preview, metrics)
  val availability =
      slideAvailability(SlideVisibilitySettings.of(previewArea), data, layout.canvasActive, canvasFlag)
  // Resolving and trimming rerun only when the layout, availability or forCard changes.
  val resolved = remember(layout.layout, availability, forCard) {
    val full = SlideLayoutResolver.resolve(layout.layout, availability)
    slideLayoutForCard(full, forCard)
  }
  // Keeps the same ResolvedSlideCanvas instance while its inputs stay equal.
  return remember(resolved, layout.canvasActive) {
    ResolvedSlideCanvas(layout = resolved, canvasActive = layout.canvasActive)
  }
}
