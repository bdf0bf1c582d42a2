package com.obnelia.launcher.ui.designsystem.style.glass

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionOnScreen
import dev.chrisbanes.haze.HazeState

/** Record chrome into a shared [GraphicsLayer] and publish its on-screen origin. */
@Composable
fun Modifier.chromeGlassStrip(
  strip: ChromeGlassStrip,
  state: HazeState,
): Modifier {
  // Kept across recompositions, so every draw of this node records into the same layer.
  val layer = rememberGraphicsLayer()
  return this
    .onGloballyPositioned { strip.onPositioned(it) }
    .drawWithContent {
      // Runs before the strip's own content is drawn.
      strip.record(this, state, layer)
      drawContent()
    }
}

// Fills with a slice of the strip's shared capture instead of running a blur pass of its own.
@Composable
fun Modifier.sharedGlassFill(strip: ChromeGlassStrip): Modifier {
  // Remembered so the origin written during positioning is still there when the draw pass reads
  // it.
  val anchor = remember { ChipGlassAnchor() }
  return this
    .onGloballyPositioned { anchor.originOnScreen = it.positionOnScreen() }
    .drawWithContent {
      // Draw the shared slice beneath this node's content.
      strip.drawInto(this, anchor)
      drawContent()
    }
}
