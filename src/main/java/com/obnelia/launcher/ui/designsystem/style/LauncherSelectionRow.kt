/*
 * Wraps the selection row by passing its arguments to SelectionRow on the current
 * LocalLauncherComponents set.
 */
package com.obnelia.launcher.ui.designsystem.style

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

@Composable
fun LauncherSelectionRow(
    selected: Boolean,
    modifier: Modifier = Modifier,
    shape: Shape = MaterialTheme.shapes.medium,
    cornerRadius: Dp = LauncherChipDefaultCornerRadius,
    content: @Composable () -> Unit,
) {
    // If the caller omits cornerRadius, the 12.dp LauncherChipDefaultCornerRadius is used.
    LocalLauncherComponents.current.SelectionRow(
        selected,
        modifier,
        shape,
        cornerRadius,
        content,
    )
}
