package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.matchParentSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import coil.request.ImageRequest
import com.obnelia.launcher.ui.image.AnimatedAsyncImage
import kotlin.math.roundToInt

/**
 * Shows platform media inside a box, sized to the image's own aspect ratio once known. While
 * focused, it draws an outline ring generated from the image over it and reports which outline it
 * used.
 */
@Composable
private fun PlatformGridSilhouetteMedia(
    scope: BoxScope,
    cacheKey: String,
    request: ImageRequest,
    fallbackAspect: Float,
    sourceSize: IntSize,
    focusOutline: PlatformFocusOutline,
    animate: Boolean,
    onLogoOutlineChanged: (PlatformLogoOutline) -> Unit,
    onPainter: (Painter?) -> Unit,
    onSizeChanged: (IntSize) -> Unit,
    onLoadState: (MediaLoadState) -> Unit,
) {
    // All three states are keyed by cacheKey, so new media starts again with no ratio, zero size
    // and the silhouette enabled.
    val intrinsicRatio = remember(cacheKey) { mutableStateOf<Float?>(null) }
    val resolvedTargetSize = remember(cacheKey) { mutableStateOf(IntSize.Zero) }
    val silhouetteDisabled = remember(cacheKey) { mutableStateOf(false) }
    val mediaRatio = intrinsicRatio.value
    val outlineBleedDp = 8.dp
    val rawAspect =
        if (sourceSize != IntSize.Zero) {
            sourceSize.width.toFloat() / sourceSize.height.toFloat()
        } else {
            fallbackAspect
        }
    val mediaModifier =
        with(scope) { Modifier.align(Alignment.Center) }.let { base ->
            if (mediaRatio != null && mediaRatio > 0f) {
                // Pad by the outline bleed on each side so the focus outline
                // has room to render around the media.
                val gapDp = outlineBleedDp
                // The slot is at least as wide, relative to its height, as the media, so height is
                // the limit. With a 16:9 slot and square media, the height is filled and width
                // equals height.
                if (rawAspect >= mediaRatio) {
                    base
                        .padding(gapDp)
                        .fillMaxHeight()
                        .aspectRatio(mediaRatio)
                } else {
                    // The slot is narrower, relative to its height, than the media, so width is
                    // the limit and height comes from the ratio.
                    base
                        .padding(gapDp)
                        .fillMaxWidth()
                        .aspectRatio(mediaRatio)
                }
            } else {
                base.padding(outlineBleedDp).fillMaxSize()
            }
        }
    val ringWidthPx = focusOutline.widthPx
    val targetSize =
        resolvePlatformRingTargetSize(
            sourceSize = sourceSize,
            mediaRatio = mediaRatio,
            layoutSize = resolvedTargetSize.value,
        )
    // Generate the ring only while focused and once the media ratio is known.
    val silhouetteEnabled = focusOutline.isActive && mediaRatio != null
    // If the ring cannot be built from the image's alpha, onAlphaPlane switches the outline to
    // Rect for this cacheKey.
    val rawRingBitmap =
        rememberRenderedCoverRingBitmap(
            cacheKey = cacheKey,
            enabled = silhouetteEnabled,
            showOutline = focusOutline.showOutline,
            targetSize = targetSize,
            ringWidthPx = ringWidthPx,
            cachePolicy = OutlineRingCachePolicy.RetainWhileComposed,
            maxComponents = focusOutline.maxComponents,
            onAlphaPlane = { silhouetteDisabled.value = true },
        )
    // A generated ring takes precedence over the disabled flag; until either exists the state
    // stays Pending.
    val silhouetteState =
        when {
            rawRingBitmap != null -> {
                PlatformLogoOutline.Silhouette(
                    ringData = rawRingBitmap,
                    isUniformHighlight = isUniformHighlightRing(rawRingBitmap),
                )
            }
            silhouetteDisabled.value -> PlatformLogoOutline.Rect
            else -> PlatformLogoOutline.Pending
        }
    // Keyed by the state, so the callback runs only when the outline kind or ring data changes,
    // not on every recomposition.
    LaunchedEffect(silhouetteState) {
        onLogoOutlineChanged(silhouetteState)
    }
    // Suppress the halo when focus is off, when the outline is hidden
    // (showOutline = false), or when borderAlpha has faded to zero.
    val ringBitmap =
        if (rawRingBitmap != null &&
            focusOutline.isActive &&
            focusOutline.showOutline &&
            focusOutline.borderAlpha > 0f
        ) {
            rawRingBitmap
        } else {
            null
        }
    // A uniform ring is tinted with the primary colour and cut by purpleRingSourceRect. Otherwise
    // it is tinted white and cut using the ring width.
    val uniformHighlight = ringBitmap?.let { isUniformHighlightRing(it) } == true
    val coverBadgeColor = if (uniformHighlight) focusOutline.primaryArgb else focusOutline.whiteArgb
    // Draw the outline ring over the media while one is shown.
    Box(
        modifier =
            mediaModifier.onGloballyPositioned { coordinates ->
                resolvedTargetSize.value = coordinates.size
            },
    ) {
        Box(
            modifier =
                Modifier
                    .matchParentSize()
                    .then(
                        if (ringBitmap != null) {
                            Modifier.drawWithContent drawCover@{
                                drawContent()
                                if (!focusOutline.isActive || !focusOutline.showOutline) return@drawCover
                                val ringAlpha = focusOutline.borderAlpha
                                if (ringAlpha <= 0f) return@drawCover
                                val src =
                                    if (uniformHighlight) {
                                        purpleRingSourceRect(ringBitmap.data, this.size)
                                    } else {
                                        whiteRingSourceRect(ringBitmap.data, this.size, ringWidthPx)
                                    }
                                // drawImage takes whole pixels, so the float draw size is rounded.
                                // A 99.6 by 50.4 area becomes 100 by 50.
                                val dstSize = IntSize(size.width.roundToInt(), size.height.roundToInt())
                                drawIntoCanvas { canvas ->
                                    withNativeCoverCompositingLayer(canvas.nativeCanvas, size, ringAlpha.coerceIn(0f, 1f)) {
                                        drawImage(
                                            image = ringBitmap.data,
                                            srcOffset = src.topLeft,
                                            srcSize = src.size,
                                            dstOffset = IntOffset.Zero,
                                            dstSize = dstSize,
                                            colorFilter = ColorFilter.tint(Color(coverBadgeColor)),
                                            blendMode = DrawScope.DefaultBlendMode,
                                            alpha = 1f,
                                        )
                                    }
                                }
                            }
                        } else {
                            Modifier
                        },
                    ),
        ) {
            AnimatedAsyncImage(
                request = request,
                contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier =
                    Modifier
                        .fillMaxSize()
                        .onGloballyPositioned { coordinates -> onSizeChanged(coordinates.size) },
                animate = animate,
                onSuccess = { state ->
                    val drawable = state.result.drawable
                    if (drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
                        // Android drawables report -1 when they have no intrinsic size, so the
                        // ratio is set only for positive dimensions. Setting it switches layout to
                        // ratio sizing and allows ring generation.
                        intrinsicRatio.value =
                            drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight.toFloat()
                    }
                    onLoadState(MediaLoadState.Loaded)
                },
                onError = {
                    onLoadState(MediaLoadState.Error)
                },
                onPainter = onPainter,
            )
        }
    }
}
