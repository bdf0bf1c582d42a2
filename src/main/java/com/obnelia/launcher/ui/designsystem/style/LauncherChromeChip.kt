package com.obnelia.launcher.ui.designsystem.style

import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape

/**
 * Host-owned chrome chip keyed by [ChromeSurfaceRole].
 *
 * Exposes [onClick] (nullable), [shape], [enabled], [selected], [border],
 * [elevated], and a [content] slot; the actual rendering is delegated to the
 * substitutable chrome chip slot of [LauncherComponents].
 */
@Composable
public fun LauncherChromeChip(
    role: ChromeSurfaceRole,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    shape: Shape = MaterialTheme.shapes.medium,
    enabled: Boolean = false,
    selected: Boolean = false,
    border: BorderStroke? = null,
    elevated: Boolean = false,
    content: @Composable () -> Unit,
) {
    // Arguments are passed by position, so their order must match the slot's parameter order.
    // Reordering either side would silently swap values of the same type, such as enabled,
    // selected and elevated.
    LocalLauncherComponents.current.ChromeChip(
        role,
        modifier,
        onClick,
        shape,
        enabled,
        selected,
        border,
        elevated,
        content,
    )
}
