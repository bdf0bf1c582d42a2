package com.obnelia.launcher.ui.designsystem.style.classic

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip

@Composable
fun ClassicOverlayBackdropImpl(
    shape: CornerBasedShape,
    modifier: Modifier,
    // Not used by the classic style.
    animateSettle: Boolean,
    content: (@Composable BoxScope.() -> Unit)?,
) {
    if (content != null) {
        // Clipping keeps content inside the shape's corners. Here size comes from the modifier and
        // content, not fillMaxSize.
        Box(modifier = modifier.clip(shape)) { content() }
    } else {
        // Without content the backdrop only fills the available space.
        Box(modifier = modifier.fillMaxSize())
    }
}
