package com.obnelia.launcher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.IntSize
import coil.compose.AsyncImagePainter
import com.obnelia.launcher.data.models.PlatformWithDetails

private fun silhouetteAspectRatio(state: MutableState<Float?>): Float? = state.value

private fun silhouetteSize(state: MutableState<IntSize>): IntSize = state.value

private fun setSilhouetteSize(state: MutableState<IntSize>, value: IntSize) {
    state.value = value
}

private fun silhouetteVisible(state: MutableState<Boolean>): Boolean = state.value

private fun setSilhouetteVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * A null angle draws the ring unrotated, the same as when a silhouette is visible.
 */
private fun ContentDrawScope.drawOutlineRing(
    data: OutlineRingData,
    silhouetteVisible: Boolean,
    outline: PlatformFocusOutline,
    borderCornerRadiusPx: Int,
    borderWidthPx: Float
) {
    // Content is drawn first so the ring paints over the card; without this call the card's own
    // content would not be drawn.
    drawContent()
    val scope: DrawScope = this
    // The ring only rotates while no silhouette is shown.
    scope.drawRenderedOverlayRingWithGradient(
        data,
        if (silhouetteVisible) 0f else (outline.angle?.value ?: 0f),
        outline.borderAlpha,
        outline.primaryArgb,
        borderCornerRadiusPx,
        borderWidthPx,
        0f,
        0f,
        outline.drawCache
    )
}

private fun onSilhouetteLoaded(
    onMediaLoadStateChanged: (MediaLoadState) -> Unit,
    state: MutableState<Float?>,
    result: AsyncImagePainter.State.Success
) {
    // Drawables with no intrinsic size report -1, and the check below also rejects zero height, so
    // an earlier ratio is kept. For example, 400×200 stores 2.0.
    val dw = result.result.drawable.intrinsicWidth
    val dh = result.result.drawable.intrinsicHeight
    // Remember the image's aspect ratio once its real size is known.
    if (dw > 0 && dh > 0) {
        setSilhouetteAspectRatio(state, dw.toFloat() / dh)
    }
    // Success is reported even when no ratio could be stored.
    onMediaLoadStateChanged(MediaLoadState.Success)
}

@Composable
private fun PlatformGridCardFallback(details: PlatformWithDetails) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(platformFallbackColor(details))
    )
}

/**
 * Differs from PlatformGridCardCenteredTitle only by passing false as the last argument.
 */
@Composable
private fun BoxScope.PlatformGridCardTitleFallback(
    platformId: String,
    platformName: String,
    platformInternalName: String,
    platformSlot: Int
) {
    PlatformGridCardTitleText(
        platformId,
        platformName,
        platformInternalName,
        platformSlot,
        false
    )
}

@Composable
private fun BoxScope.PlatformGridCardCenteredTitle(
    platformId: String,
    platformName: String,
    platformInternalName: String,
    platformSlot: Int
) {
    PlatformGridCardTitleText(
        platformId,
        platformName,
        platformInternalName,
        platformSlot,
        true
    )
}
