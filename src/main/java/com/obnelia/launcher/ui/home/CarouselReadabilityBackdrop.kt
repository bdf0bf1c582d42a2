/*
 * Fills its parent with one box whose only content is the title readability backdrop, anchored by
 * mapping the title position through carouselTitleReadabilityAnchor; alpha is passed on as a
 * function, not a value.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.obnelia.launcher.ui.home.slidelayout.SlideScrimStrength

@Composable
fun CarouselReadabilityBackdrop(
    position: CarouselTitlePosition,
    strength: SlideScrimStrength,
    color: Color,
    alpha: () -> Float,
) {
    // Sizing comes first in the chain, so the backdrop modifier gets the whole parent area.
    Box(
        Modifier
            .fillMaxSize()
            .titleReadabilityBackdrop(
                carouselTitleReadabilityAnchor(position),
                strength,
                color,
                alpha,
            ),
    )
}
