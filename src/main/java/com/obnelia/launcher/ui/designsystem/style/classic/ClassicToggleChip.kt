/*
 * Chooses a toggle chip's fill and label colors from the selected and enabled flags, then draws
 * the caller's content on a Surface in those colors.
 */
package com.obnelia.launcher.ui.designsystem.style.classic

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape

@Composable
internal fun ClassicToggleChipImpl(
    selected: Boolean,
    enabled: Boolean,
    modifier: Modifier,
    shape: Shape,
    content: @Composable () -> Unit,
) {
    val fill =
        if (selected && enabled) {
            MaterialTheme.colorScheme.primaryContainer
        } else {
            MaterialTheme.colorScheme.surfaceVariant
        }
    // A disabled chip uses the surface-variant label at 40% alpha even when selected, which
    // matches the unselected fill chosen above.
    val labelColor =
        when {
            !enabled -> MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f)
            selected -> MaterialTheme.colorScheme.onPrimaryContainer
            else -> MaterialTheme.colorScheme.onSurfaceVariant
        }
    Surface(
        modifier = modifier,
        shape = shape,
        color = fill,
        contentColor = labelColor,
    ) {
        // The label color is also provided as LocalContentColor, so content that reads it directly
        // gets the same color.
        CompositionLocalProvider(LocalContentColor provides labelColor) { content() }
    }
}
