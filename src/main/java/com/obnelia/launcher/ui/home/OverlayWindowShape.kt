/*
 * Clips to a plain rectangle whose edges are fractions of the composable's size, each clamped to
 * 0..1 before scaling.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

internal class OverlayWindowShape(
    private val rect: OverlayCoverRect,
) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val left = rect.left.coerceIn(0f, 1f) * size.width
        val top = rect.top.coerceIn(0f, 1f) * size.height
        val right = rect.right.coerceIn(0f, 1f) * size.width
        val bottom = rect.bottom.coerceIn(0f, 1f) * size.height
        // For example, left 0.25 and right 0.75 on a box 400 wide give x from 100 to 300.
        return Outline.Rectangle(Rect(left, top, right, bottom))
    }
}
