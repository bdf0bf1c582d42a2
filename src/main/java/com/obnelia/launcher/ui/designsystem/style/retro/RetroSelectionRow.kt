/*
 * Draws a row clipped and bordered to the given shape, with its content tinted by ChipHaze's retro
 * content color. When selected, a primary-colored decoration layer from ChipHaze is drawn under
 * the content.
 */
package com.obnelia.launcher.ui.designsystem.style.retro

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

import com.obnelia.launcher.ui.overlay.ChipHaze

@Composable
fun RetroSelectionRowImpl(
    selected: Boolean,
    modifier: Modifier,
    shape: Shape,
    strokeWidth: Dp,
    content: @Composable () -> Unit,
) {
    val accent = MaterialTheme.colorScheme.primary
    val contentColor = ChipHaze.retroContentColor()
    // Clip comes before border in the chain, so the children and the border share the same shape.
    Box(
        modifier = modifier
            .clip(shape)
            .border(ChipHaze.retroBorder(), shape),
    ) {
        // Active-state decorations are drawn behind the content, filling the row.
        if (selected) {
            Box(
                modifier = with(ChipHaze) {
                    // with(ChipHaze) brings the retroActiveDecorations extension into scope;
                    // matchParentSize fills the row without changing how big the row measures.
                    Modifier
                        .matchParentSize()
                        .retroActiveDecorations(
                            color = accent,
                        )
                },
            )
        }
        // Material components inside content that read LocalContentColor, such as default Text or
        // Icon, pick up contentColor.
        CompositionLocalProvider(LocalContentColor provides contentColor) {
            content()
        }
    }
}
