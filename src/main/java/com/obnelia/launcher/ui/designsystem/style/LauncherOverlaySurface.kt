/*
 * Wraps the overlay surface by passing all seven arguments to OverlaySurface on the component set
 * currently provided through LocalLauncherComponents.
 */
package com.obnelia.launcher.ui.designsystem.style

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.ui.overlay.OverlayDefaults

@Composable
fun LauncherOverlaySurface(
    shape: CornerBasedShape,
    modifier: Modifier = Modifier,
    tonalElevation: Dp = OverlayDefaults.TONAL_ELEVATION,
    containerAlpha: Float = 0.92f,
    shadowElevation: Dp = 0.dp,
    variant: OverlaySurfaceVariant = OverlaySurfaceVariant.Standard,
    content: @Composable BoxScope.() -> Unit,
) {
    // Arguments go in by position, so their order must match OverlaySurface's parameters. The 0.92
    // alpha and zero shadow defaults apply only when the caller leaves them out.
    LocalLauncherComponents.current.OverlaySurface(
        shape,
        modifier,
        tonalElevation,
        containerAlpha,
        shadowElevation,
        variant,
        content,
    )
}
