/*
 * Pairs a slide element kind with a FractionRect.
 */
package com.obnelia.launcher.ui.home.slidelayout.editor

import com.obnelia.launcher.ui.home.slidelayout.SlideElementKind

/**
 * As a data class, equality compares both kind and rect.
 */
data class SlideEnvelopeRect(
	val kind: SlideElementKind,
	val rect: FractionRect
)
