package com.obnelia.launcher.ui.home.strategies

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

/**
 * Graphics layer block that reads both State values each time it runs, applying the first as a
 * uniform X and Y scale and the second as alpha.
 */
private class GraphicsLayerBlock(
    private val scaleDelegate: State<Float>,
    private val alphaDelegate: State<Float>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(gfx: GraphicsLayerScope) {
        gfx.scaleX = scaleDelegate.value
        gfx.scaleY = scaleDelegate.value
        gfx.alpha = alphaDelegate.value
    }
}
