package com.obnelia.launcher.ui.designsystem.style.glass

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.isSpecified
import dev.chrisbanes.haze.HazeStyle

/**
 * The strip glass chips share, published down the theme tree; null when there is none.
 */
val LocalChromeGlassStrip = compositionLocalOf<ChromeGlassStrip?> { null }

/**
 * How a chip fills: no blur when a static background is used or Haze is unavailable, the
 * strip's shared pass when the strip is styled like the chip, else a pass of its own.
 */
fun glassFillPlan(
  strip: ChromeGlassStrip?,
  chipStyle: HazeStyle,
  hazeAvailable: Boolean,
  useStaticBackground: Boolean,
): GlassFill = when {
  // Checked first, so a static background or missing Haze means no blur even when the strip's
  // style matches.
  useStaticBackground || !hazeAvailable -> GlassFill.None
  // A chip shares only when its style equals the strip's; otherwise it would show the strip's blur
  // instead of its own.
  strip != null && strip.style == chipStyle -> GlassFill.Shared
  else -> GlassFill.OwnPass
}

/**
 * The strip's bounds padded by the blur radius and clipped to the root, or null when the
 * strip is unplaced, empty, or entirely outside the root.
 */
fun stripLayerGeometry(
  originOnScreen: Offset,
  size: Size,
  blurRadiusPx: Float,
  rootBoundsOnScreen: Rect,
): StripLayerGeometry? {
  // An unplaced strip (unspecified origin or size) or a zero-area one has no layer to record.
  if (!originOnScreen.isSpecified || !size.isSpecified || size.width <= 0f || size.height <= 0f) return null

  // E.g. origin (10,20), size 100x40, blur 8: bounds (2,12)-(118,68), contentOffset (8,8); at
  // origin (4,20) in a root starting at 0, the left edge clips to 0 and the offset x is 4.
  val bounds = Rect(originOnScreen, size).inflate(blurRadiusPx).intersect(rootBoundsOnScreen)
  // Empty after clipping means the strip lies wholly outside the root.
  if (bounds.width <= 0f || bounds.height <= 0f) return null

  return StripLayerGeometry(
    size = Size(bounds.width, bounds.height),
    contentOffset = originOnScreen - bounds.topLeft,
  )
}

/** Where a chip draws the shared layer: the strip's offset from the chip, less the slice pad. */
fun sharedLayerTranslation(
  stripOriginOnScreen: Offset,
  chipOriginOnScreen: Offset,
  contentOffset: Offset,
): Offset = stripOriginOnScreen - chipOriginOnScreen - contentOffset
