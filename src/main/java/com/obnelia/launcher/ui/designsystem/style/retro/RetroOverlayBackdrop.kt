/*
 * Draws a clipped overlay backdrop: a substrate colour chosen by background lightness, optional
 * content, then a tinted substrate layer on top whose alpha depends on whether an image is both
 * requested and supplied.
 */
package com.obnelia.launcher.ui.designsystem.style.retro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip

import com.obnelia.launcher.ui.overlay.ChipHaze

@Composable
fun RetroOverlayBackdropImpl(
    shape: CornerBasedShape,
    modifier: Modifier,
    hasImage: Boolean,
    content: (@Composable BoxScope.() -> Unit)?,
) {
    val baseColor = if (ChipHaze.isBackgroundLight()) {
        ChipHaze.RetroLightSubstrateColor
    } else {
        ChipHaze.RetroSubstrateColor
    }
    // A null content counts as no image, so the tint stays opaque even when hasImage is true.
    val imageAvailable = content != null
    val tintAlpha = retroOverlayBackdropTintAlpha(
        hasImage = hasImage,
        imageAvailable = imageAvailable,
    )

    Box(
        modifier = modifier
            .clip(shape)
            .background(baseColor),
        contentAlignment = Alignment.TopStart,
    ) {
        // Repeating the null check lets Kotlin smart-cast the nullable lambda so it can be called.
        if (imageAvailable && content != null) {
            content()
        }
        // Substrate layer drawn over the content, sized to the backdrop
        Box(
            modifier = with(ChipHaze) {
                // matchParentSize makes the layer cover the content without changing the
                // backdrop's measured size.
                Modifier
                    .matchParentSize()
                    .retroOverlaySubstrate(shape, tintAlpha)
            },
        )
    }
}

/**
 * Only hasImage true with content present gives 0.78; every other combination gives 1.
 */
fun retroOverlayBackdropTintAlpha(
    hasImage: Boolean,
    imageAvailable: Boolean,
): Float = if (hasImage && imageAvailable) 0.78f else 1f
