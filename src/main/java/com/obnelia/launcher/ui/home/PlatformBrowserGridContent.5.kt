package com.obnelia.launcher.ui.home

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.ui.util.unclippedBoundsInRoot

private fun readLogoLoad(state: MutableState<MediaLoadState>): MediaLoadState = state.value

private fun readIconLoad(state: MutableState<MediaLoadState>): MediaLoadState = state.value

private fun readCardSize(state: MutableState<IntSize>): IntSize = state.value

private fun writeCardSize(state: MutableState<IntSize>, size: IntSize) {
    state.value = size
}

private fun readLogoOutline(state: MutableState<PlatformLogoOutline?>): PlatformLogoOutline? = state.value

private fun readBackgroundPainter(state: MutableState<PlatformBackgroundPainter?>): PlatformBackgroundPainter? =
    state.value

private fun readPainter(state: MutableState<Painter?>): Painter? = state.value

private fun readOutlineSize(state: MutableState<IntSize>): IntSize = state.value

private fun writeOutlineSize(
    state: MutableState<IntSize>,
    size: IntSize,
) {
    state.value = size
}

private fun onCoordinatesChanged(
    onExpandedBounds: (Rect) -> Unit,
    sizeState: MutableState<IntSize>,
    scaleState: State<Float>,
    coordinates: LayoutCoordinates,
) {
    // Store the size before reporting bounds so anything reacting to the report sees the current
    // size.
    writeCardSize(sizeState, coordinates.size)
    // Report the bounds grown by the current card scale, ignoring parent clipping.
    onExpandedBounds(coordinates.unclippedBoundsInRoot().expandFromCenter(readScale(scaleState)))
}

/**
 * Applied inside the layer block, so changes to scale or tilt update only the layer and do not
 * re-run layout.
 */
private fun applyGraphicsLayer(
    rotated: Boolean,
    rotationX: State<Float>?,
    rotationY: State<Float>?,
    hidden: Boolean,
    scaleState: State<Float>,
    graphicsLayer: GraphicsLayerScope,
) {
    // Both axes use the same factor, matching the uniform growth reported by expandFromCenter in
    // onCoordinatesChanged.
    graphicsLayer.scaleX = readScale(scaleState)
    graphicsLayer.scaleY = readScale(scaleState)
    // Tilt is set only for rotated cards; a null rotation state leaves that axis at 0 degrees.
    if (rotated) {
        graphicsLayer.rotationX = rotationX?.value ?: 0f
        graphicsLayer.rotationY = rotationY?.value ?: 0f
        // Pivot on the card centre so tilting does not shift the card sideways.
        graphicsLayer.transformOrigin = TransformOrigin.Center
    }
    // A hidden card keeps its layout slot and still reports its size and bounds, but nothing of it
    // is visible.
    graphicsLayer.alpha = if (hidden) 0f else 1f
    // Scaled or tilted content may extend past the card's bounds, so the layer must not cut it
    // off.
    graphicsLayer.clip = false
}

private fun ContentDrawScope.drawFadedOutline(
    selectedFade: State<Float>?,
    logoLocalWidth: Int,
    logoLocalHeight: Int,
    minimumOutlineAlpha: Float,
    outlineDrawCache: OutlineDrawCache,
    fadeState: State<Float>,
) {
    // Content is drawn first so the outline is painted over it.
    drawContent()
    // With no selection fade state the selected contribution is 0.
    drawFadedRoundRectOutline(
        selectedFade?.value ?: 0f,
        readFade(fadeState),
        logoLocalWidth,
        logoLocalHeight,
        minimumOutlineAlpha,
        12.dp.toPx(),
        outlineDrawCache,
    )
}

@Composable
private fun BoxScope.PlatformGridCardContent(
    large: Boolean,
    foreground: PlatformCardForeground,
    title: String,
    subtitle: String,
    caption: String,
    logoUrl: String?,
    iconUrl: String?,
    index: Int,
    hidden: Boolean,
    selected: Boolean,
    context: Context,
    scale: Float,
    cardSize: IntSize,
    focusOutline: PlatformFocusOutline,
    onLogoOutline: (PlatformLogoOutline?) -> Unit,
    onPainter: (Painter?) -> Unit,
    onSize: (IntSize) -> Unit,
    logoState: MediaLoadState?,
    onLogoState: (MediaLoadState?) -> Unit,
    iconState: MediaLoadState?,
    onIconState: (MediaLoadState?) -> Unit,
) {
    // Large cards cap the media at MaxSize75; other sizes let it fill the card.
    val mediaSize = if (large) PlatformCardMediaSize.MaxSize75 else PlatformCardMediaSize.Full
    when (foreground) {
        // Only logos get a background behind the image; icons are drawn without one.
        PlatformCardForeground.Logo ->
            PlatformGridCardCenteredMedia(
                label = title,
                imageUrl = logoUrl,
                mediaSize = mediaSize,
                subtitle = subtitle,
                caption = caption,
                index = index,
                hidden = hidden,
                selected = selected,
                context = context,
                scale = scale,
                cardSize = cardSize,
                focusOutline = focusOutline,
                onLogoOutline = onLogoOutline,
                onPainter = onPainter,
                onSize = onSize,
                loadingState = logoState,
                onLoadingState = onLogoState,
                kind = "logo",
                imageSize = PlatformImageDecode.Logo,
                background = true,
            )
        PlatformCardForeground.Icon ->
            PlatformGridCardCenteredMedia(
                label = title,
                imageUrl = iconUrl,
                mediaSize = mediaSize,
                subtitle = subtitle,
                caption = caption,
                index = index,
                hidden = hidden,
                selected = selected,
                context = context,
                scale = scale,
                cardSize = cardSize,
                focusOutline = focusOutline,
                onLogoOutline = onLogoOutline,
                onPainter = onPainter,
                onSize = onSize,
                loadingState = iconState,
                onLoadingState = onIconState,
                kind = "icon",
                imageSize = PlatformImageDecode.Icon,
                background = false,
            )
        PlatformCardForeground.Title ->
            PlatformGridCardCenteredTitle(
                title = title,
                subtitle = subtitle,
                caption = caption,
                index = index,
            )
        // Hide draws no foreground content at all.
        PlatformCardForeground.Hide -> Unit
    }
}
