/*
 * Hands shape, modifier, visibility and the optional BoxScope content to the OverlayBackdrop of
 * the components that LocalLauncherComponents currently provides.
 */
package com.obnelia.launcher.ui.designsystem.style

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun LauncherOverlayBackdrop(shape: CornerBasedShape, modifier: Modifier = Modifier, visible: Boolean = false, content: (@Composable BoxScope.() -> Unit)? = null) {
    LocalLauncherComponents.current.OverlayBackdrop(shape, modifier, visible, content)
}
