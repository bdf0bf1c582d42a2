/*
 * Wraps the toggle chip by passing its arguments to ToggleChip on the current
 * LocalLauncherComponents set.
 */
package com.obnelia.launcher.ui.designsystem.style

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape

@Composable
fun LauncherToggleChip(
    checked: Boolean,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    shape: Shape = MaterialTheme.shapes.small,
    content: @Composable () -> Unit,
) {
    // Arguments go in by position in the same order as this wrapper's parameters.
    LocalLauncherComponents.current.ToggleChip(
        checked,
        enabled,
        modifier,
        shape,
        content,
    )
}
