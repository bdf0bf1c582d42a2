/*
 * Draws a dragged row lifted, 2% larger with an 8 dp shadow in the given rounded shape, and
 * shifted vertically to follow the drag controller.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.ui.home.reorder.ReorderDragController

/** Graphics layer for a lifted row that follows the vertical drag translation. */
internal class LiftedRowDragLayer(
    private val dragController: ReorderDragController,
    private val liftedRowShape: RoundedCornerShape
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // This is read on every invocation, so the row tracks the current drag; the x part of the
        // translation is ignored.
        graphicsLayer.translationY = dragController.draggedItemTranslation().y
        graphicsLayer.scaleX = 1.02f
        graphicsLayer.scaleY = 1.02f
        graphicsLayer.shadowElevation = with(graphicsLayer) { 8.dp.toPx() }
        graphicsLayer.shape = liftedRowShape
        graphicsLayer.clip = false
    }
}
