package com.obnelia.launcher.ui.home.slidelayout

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.geometry.Rect

/** Receives the slide canvas's bounds in root coordinates; null where nobody listens (outside the editor). */
val LocalSlideBoundsSink = staticCompositionLocalOf<((Rect) -> Unit)?> { null }

/** Receives each slide item's bounds in root coordinates, by its address; null where nobody listens. */
val LocalSlideWidgetBoundsSink = staticCompositionLocalOf<((SlideWidgetAddress, Rect) -> Unit)?> { null }

/** The canvas metrics the slide content is measured against; the reference slide's by default. */
val LocalSlideCanvasMetrics = staticCompositionLocalOf { SlideCanvasMetrics.reference }
