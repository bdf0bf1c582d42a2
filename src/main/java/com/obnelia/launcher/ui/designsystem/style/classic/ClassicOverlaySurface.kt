/*
 * Wraps overlay content in a Material 3 Surface using the theme's surface color, translucent
 * unless the variant needs an opaque backing.
 */
package com.obnelia.launcher.ui.designsystem.style.classic

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.ui.designsystem.style.OverlaySurfaceVariant

@Composable
fun ClassicOverlaySurfaceImpl(
    shape: CornerBasedShape,
    modifier: Modifier,
    tonalElevation: Dp,
    translucentContainerAlpha: Float,
    // Not used by the classic style.
    borderWidth: Dp,
    variant: OverlaySurfaceVariant,
    content: @Composable BoxScope.() -> Unit,
) {
    // A variant that requires opaque backing forces alpha 1; otherwise translucentContainerAlpha
    // applies, so 0.8 gives the surface color at 80% opacity.
    val containerColor = MaterialTheme.colorScheme.surface.copy(
        alpha = if (variant.requiresOpaqueBacking) 1f else translucentContainerAlpha,
    )
    Surface(
        modifier = modifier,
        shape = shape,
        color = containerColor,
        tonalElevation = tonalElevation,
    ) {
        // The Box gives the content lambda its BoxScope receiver, which Surface's own content slot
        // does not provide.
        Box { content() }
    }
}
