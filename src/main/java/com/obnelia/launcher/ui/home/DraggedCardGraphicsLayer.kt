/*
 * Draws a dragged card lifted above the grid: each layer pass reads the controller's current drag
 * offset, then scales the card by 1.08 and adds a rounded shadow.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.ui.home.reorder.ReorderDragController

internal class DraggedCardGraphicsLayer(
    private val dragController: ReorderDragController,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(scope: GraphicsLayerScope) {
        val draggedTransform = dragController.draggedItemTranslation()
        scope.translationX = draggedTransform.x
        scope.translationY = draggedTransform.y
        scope.scaleX = 1.08f
        scope.scaleY = 1.08f
        scope.shadowElevation = with(scope) { 12.dp.toPx() }
        scope.shape = RoundedCornerShape(12.dp)
        // With clip off, the rounded shape still outlines the shadow, but the card's content is
        // not cut to that shape.
        scope.clip = false
    }
}
