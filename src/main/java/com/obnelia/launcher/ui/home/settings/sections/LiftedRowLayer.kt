/*
 * Gives a row the lifted look, 2% larger with an 8 dp shadow in the given shape, without any drag
 * offset.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.dp

/** Graphics layer for a lifted row without drag translation. */
internal class LiftedRowLayer(
    private val liftedRowShape: RoundedCornerShape
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.scaleX = 1.02f
        graphicsLayer.scaleY = 1.02f
        graphicsLayer.shadowElevation = with(graphicsLayer) { 8.dp.toPx() }
        graphicsLayer.shape = liftedRowShape
        // Content is not clipped to the rounded shape, which here only outlines the shadow.
        graphicsLayer.clip = false
    }
}
