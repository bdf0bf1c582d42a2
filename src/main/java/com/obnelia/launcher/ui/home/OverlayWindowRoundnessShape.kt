/*
 * Outlines a window placed by fractional edges. At roundness 0 it is the plain rectangle, and at
 * roundness 1 it becomes a centred circle sized to the shorter side.
 */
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

internal data class OverlayWindowRoundnessShape(
    private val windowRect: OverlayCoverRect?,
    private val roundness: Float,
) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val roundnessProgress = roundness.coerceIn(0f, 1f)
        // Edges are fractions clamped to 0..1 and then scaled by size, and a null rect covers the
        // whole area.
        val openingLeft = (windowRect?.left ?: 0f).coerceIn(0f, 1f) * size.width
        val openingTop = (windowRect?.top ?: 0f).coerceIn(0f, 1f) * size.height
        val openingRight = (windowRect?.right ?: 1f).coerceIn(0f, 1f) * size.width
        val openingBottom = (windowRect?.bottom ?: 1f).coerceIn(0f, 1f) * size.height
        val openingWidth = openingRight - openingLeft
        val openingHeight = openingBottom - openingTop
        // Zero roundness or an empty or inverted opening gives a rectangle, with its width and
        // height clamped to zero.
        if (roundnessProgress <= 0f || openingWidth <= 0f || openingHeight <= 0f) {
            return Outline.Rectangle(
                Rect(
                    offset = Offset(openingLeft, openingTop),
                    size = Size(openingWidth.coerceAtLeast(0f), openingHeight.coerceAtLeast(0f)),
                ),
            )
        }

        val diameter = minOf(openingWidth, openingHeight)
        // Each side shrinks toward the shorter side. A 200×100 opening at 0.5 gives 150×100 with a
        // left inset of 25 and a corner radius of 100 / 2 × 0.5 = 25. At 1 it gives 100×100 with
        // an inset of 50 and a radius of 50, which is a circle.
        val roundedWidth = openingWidth - ((openingWidth - diameter) * roundnessProgress)
        val roundedHeight = openingHeight - ((openingHeight - diameter) * roundnessProgress)
        val roundedLeft = openingLeft + ((openingWidth - roundedWidth) / 2f)
        val roundedTop = openingTop + ((openingHeight - roundedHeight) / 2f)

        return Outline.Rounded(
            RoundRect(
                rect = Rect(
                    offset = Offset(roundedLeft, roundedTop),
                    size = Size(roundedWidth, roundedHeight),
                ),
                cornerRadius = CornerRadius((minOf(roundedWidth, roundedHeight) / 2f) * roundnessProgress),
            ),
        )
    }
}
