package com.obnelia.launcher.ui.util

import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope

/**
 * Rasterizes wobbling (perspective-transformed) layers into an isolated offscreen buffer; other
 * layers keep the automatic compositing strategy.
 */
fun GraphicsLayerScope.perspectiveSafeCompositing(wobbling: Boolean) {
    // Only wobbling layers pay for an offscreen buffer. Others stay Auto.
    compositingStrategy = if (wobbling) {
        CompositingStrategy.Offscreen
    } else {
        CompositingStrategy.Auto
    }
}

/** The same choice for a layer scope passed in explicitly; [active] marks a wobbling layer. */
@JvmName("perspectiveSafeCompositingOf")
fun perspectiveSafeCompositing(scope: GraphicsLayerScope, active: Boolean) {
    scope.perspectiveSafeCompositing(active)
}
