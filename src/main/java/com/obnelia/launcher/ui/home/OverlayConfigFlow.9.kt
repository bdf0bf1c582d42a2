/*
 * Draws a card preview: a cover image sits inside a framed, masked area, with optional overlay
 * artwork drawn over it. rememberOverlayRenderState turns the config, the aspect ratios and the
 * URIs into flags and modifiers. The composable then fits a frame to its constraints using the
 * state's frame aspect, clips that frame to rounded corners, and draws its layers in order. An
 * optional blurred fill and the cover come first, inside the content mask. The overlay is drawn
 * last, outside that mask, so it stays on top.
 */
package com.obnelia.launcher.ui.home

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Size
import com.obnelia.launcher.domain.theme.OverlayConfig

/**
 * Blur radius for the blur fill behind thumbnails, passed straight to OverlayBlurFillImage.
 */
private val THUMBNAIL_BLUR_FILL_RADIUS = 3.dp

// Card preview: the cover image inside the masked frame, with the overlay artwork drawn on top.
@Composable
fun OverlayCardMedia(
    coverAspectRatio: Float,
    cardAspectRatio: Float,
    coverUri: String?,
    overlayImageUri: String?,
    overlayPresetDrawableRes: Int?,
    maskUri: String?,
    maskPresetRes: Int?,
    config: OverlayConfig,
    cornerRadius: Dp,
    animateSpin: Boolean = false
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // A blank URI alone does not count as an overlay, but a non-null preset resource does. For
    // example, an overlayImageUri of "" with a preset set still gives true, and the preset branch
    // below draws it.
    val hasOverlay = !overlayImageUri.isNullOrBlank() || overlayPresetDrawableRes != null
    val surfaceVariant = MaterialTheme.colorScheme.surfaceVariant
    // Keyed on the colour, so the painter is rebuilt only when the theme's surfaceVariant changes.
    val fallbackPainter = remember(surfaceVariant) { ColorPainter(surfaceVariant) }
    val maskRoundness = config.maskRoundness
    // Aspect handling is forced on whenever frameAspectRatio is set, and the frame aspect falls
    // back to the cover aspect when it is null. The last argument is the URI if it is non-null,
    // even if blank, and otherwise the preset resource.
    val state = rememberOverlayRenderState(
        hasOverlay,
        maskUri,
        maskPresetRes,
        maskRoundness,
        OverlayTransforms(config.scaleX, config.scaleY, config.offsetX, config.offsetY),
        config.frameAspectRatio != null || config.preserveAspectRatio,
        config.fitMode,
        config.frameAspectRatio ?: coverAspectRatio,
        cardAspectRatio,
        coverAspectRatio,
        config.spinEnabled,
        config.spinOverlayEnabled,
        animateSpin,
        overlayImageUri ?: overlayPresetDrawableRes
    )

    BoxWithConstraints(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // The frame's width and height are plain numbers that the code below reads as dp.
        val layout = resolveContainedFrameSize(maxWidth, maxHeight, state.frameAspect)
        // Pixel size of the frame's shorter side, used as the square size of the blur-fill request.
        val blurFillSize = with(density) {
            val shortSide = minOf(layout.width.dp, layout.height.dp)
            // The floor of 1 keeps the blur request non-empty when the frame collapses to zero,
            // for example under zero constraints.
            shortSide.roundToPx().coerceAtLeast(1)
        }

        // This clip and backdrop are shared by every layer, so the overlay is also cut to the
        // rounded corners.
        Box(
            modifier = Modifier
                .size(layout.width.dp, layout.height.dp)
                .clip(RoundedCornerShape(cornerRadius))
                .background(surfaceVariant),
            contentAlignment = Alignment.Center
        ) {
            // The content mask applies only to the layers in this box, so the overlay drawn later
            // is never masked.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .then(state.contentMaskModifier),
                contentAlignment = Alignment.Center
            ) {
                // Blurred copy of the cover behind the frame when the render state asks for it.
                if (state.needsBlurFill && !coverUri.isNullOrBlank()) {
                    OverlayBlurFillImage(
                        Uri.parse(coverUri),
                        Size(blurFillSize, blurFillSize),
                        state.blurFillModifier,
                        THUMBNAIL_BLUR_FILL_RADIUS,
                        animateSpin
                    )
                }
                if (!coverUri.isNullOrBlank()) {
                    // The same colour painter serves as placeholder and error image, so a loading
                    // cover and a failed cover both show the backdrop colour.
                    AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(Uri.parse(coverUri))
                            .crossfade(false)
                            .build(),
                        contentDescription = null,
                        modifier = state.coverModifier,
                        placeholder = fallbackPainter,
                        error = fallbackPainter,
                        contentScale = ContentScale.Fit
                    )
                } else {
                    // No cover: fill the cover area with the backdrop colour.
                    Box(
                        modifier = state.coverModifier.background(surfaceVariant)
                    )
                }
            }

            // The URI is checked before the preset. If neither branch matches, nothing is drawn.
            // FillBounds stretches the artwork to the bounds set by overlayModifier, whatever its
            // own aspect.
            if (state.overlayActive) {
                when {
                    !overlayImageUri.isNullOrBlank() -> AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(Uri.parse(overlayImageUri))
                            .crossfade(false)
                            .build(),
                        contentDescription = null,
                        modifier = state.overlayModifier,
                        contentScale = ContentScale.FillBounds
                    )
                    overlayPresetDrawableRes != null -> Image(
                        painter = painterResource(overlayPresetDrawableRes),
                        contentDescription = null,
                        modifier = state.overlayModifier,
                        contentScale = ContentScale.FillBounds
                    )
                }
            }
        }
    }
}
