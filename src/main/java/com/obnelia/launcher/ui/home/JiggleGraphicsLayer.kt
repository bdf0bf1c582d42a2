/*
 * Draws a card's jiggle pose scaled by a live amplitude that is read on each layer pass: amplitude
 * 0 leaves the card still, and 1 applies the full pose.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.ui.home.reorder.JiggleTransform

internal class JiggleGraphicsLayer(
    private val jiggle: JiggleTransform,
    private val jiggleAmplitude: State<Float>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(scope: GraphicsLayerScope) {
        scope.transformOrigin = jiggle.transformOrigin
        scope.rotationZ = jiggle.rotationDeg * jiggleAmplitude.value
        // The dp offsets become pixels before scaling, so 2 dp at amplitude 0.5 shifts the card by
        // 1 dp.
        scope.translationX = with(scope) { jiggle.translateXDp.dp.toPx() } * jiggleAmplitude.value
        scope.translationY = with(scope) { jiggle.translateYDp.dp.toPx() } * jiggleAmplitude.value
    }
}
