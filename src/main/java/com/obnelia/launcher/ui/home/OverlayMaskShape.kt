package com.obnelia.launcher.ui.home

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.min

/**
 * Shape that shrinks the bounds toward the centred inscribed square and rounds
 * the corners, both in proportion to [roundness].
 *
 * @param roundness clamped to 0f..1f. 0f = full sharp rectangle, 1f = circle
 * inscribed in the bounds. The corner radius is half the smaller side of the
 * shrunk rect times the roundness.
 */
internal data class OverlayMaskShape(private val roundness: Float) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        // Clamping keeps the shrunk rect between the full bounds and the inscribed square.
        val r = roundness.coerceIn(0f, 1f)
        // Zero roundness or an empty size gives the plain full-bounds rectangle.
        if (r <= 0f || size.width <= 0f || size.height <= 0f) {
            return Outline.Rectangle(Rect(Offset.Zero, size))
        }
        // Lerp from the source bounds toward the inscribed square. The square
        // is the SMALLER of the two bounds, centred inside the full bounds.
        val minSide = min(size.width, size.height)
        // Example: 200x100 at r=0.5 gives minSide 100, width1 150, height1 100, origin (25, 0).
        val width1 = size.width - (size.width - minSide) * r
        val height1 = size.height - (size.height - minSide) * r
        val originX = (size.width - width1) / 2f
        val originY = (size.height - height1) / 2f
        val rect = Rect(Offset(originX, originY), Size(width1, height1))
        // At r=1 this is half the short side, making a circle; in the example 50*0.5=25.
        val radius = (min(width1, height1) / 2f) * r
        return Outline.Rounded(RoundRect(rect = rect, cornerRadius = CornerRadius(radius)))
    }
}
