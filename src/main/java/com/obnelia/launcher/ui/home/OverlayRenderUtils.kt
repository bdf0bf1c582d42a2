/*
 * Works out how a tile's cover image, its blurred backdrop fill and its overlay graphic are laid
 * out, clipped, masked and rotated. rememberOverlayRenderState takes the settings in this order:
 * frame aspect, spin terms and spin state, fit layout, then a layer plan. From these it builds one
 * modifier per layer plus a mask modifier and returns them together. The layer plan either folds a
 * static cover transform into the mask or gives each child layer its own transform, which lets a
 * spin rotate it. The geometry helpers work in fitted units where the frame height is 1, or in
 * window coordinates normalized to 0..1 on both axes.
 */
package com.obnelia.launcher.ui.home

import android.os.Build
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.request.ImageRequest
import coil.size.Size
import com.obnelia.launcher.domain.theme.OverlayFitMode
import com.obnelia.launcher.ui.image.AnimatedAsyncImage

/**
 * Fitted sizes use a frame height of 1, so a fitted width equals an aspect ratio.
 */
private const val NORMALIZED_FRAME_HEIGHT = 1f
private const val WINDOW_GAP_EPSILON = 0.001f

const val IMAGE_ASPECT_MIN = 0.4f
const val IMAGE_ASPECT_MAX = 2.5f

private val BLUR_FILL_RADIUS = 8.dp

/**
 * Read once at load time. It picks the modifier blur on API 31 (S) and later, and the bitmap blur
 * transformation below that.
 */
private val USE_HARDWARE_BLUR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

/**
 * Blurs the fill by [radius] without clipping the blur to the bounds, so the blurred edges do
 * not fade to transparent inside the clip window.
 */
private fun Modifier.overlayBlurFill(radius: Dp = BLUR_FILL_RADIUS): Modifier =
    blur(radius = radius, edgeTreatment = BlurredEdgeTreatment.Unbounded)

/**
 * Whether an entry should animate its overlay media.
 *
 * [OverlayMediaPlaybackMode.Always] always animates; [OverlayMediaPlaybackMode.ActiveItemOnly]
 * animates only while [isActive].
 */
internal fun shouldAnimateOverlayMedia(
    playbackMode: OverlayMediaPlaybackMode,
    isActive: Boolean,
): Boolean =
    when (playbackMode) {
        OverlayMediaPlaybackMode.Always -> true
        OverlayMediaPlaybackMode.ActiveItemOnly -> isActive
    }

/**
 * Draws [data] cropped to fill [modifier]'s bounds at [requestSize], blurred by [blurRadius],
 * without crossfade.
 *
 * On Android 12 and up the blur is a modifier on the image ([blur] requires API 31). Below that
 * the blur is baked into the bitmap by [OverlayBlurTransformation].
 */
@Composable
internal fun OverlayBlurFillImage(
    data: Any?,
    requestSize: Size,
    modifier: Modifier = Modifier,
    blurRadius: Dp = BLUR_FILL_RADIUS,
    enabled: Boolean = true,
) {
    val context = LocalContext.current
    if (USE_HARDWARE_BLUR) {
        // The blur is applied as a modifier here, so the radius is not part of the key. The
        // request is rebuilt only when the context, data or size changes.
        val request = remember(context, data, requestSize) {
            ImageRequest.Builder(context)
                .data(data)
                .size(requestSize)
                .crossfade(false)
                .build()
        }
        AnimatedAsyncImage(
            model = request,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = modifier.overlayBlurFill(blurRadius),
            animate = enabled,
        )
    } else {
        // Software blur radius: 10 at the default radius, scaled linearly with the requested one.
        val blurRadiusPx = (blurRadius / BLUR_FILL_RADIUS * 10f).toInt().coerceAtLeast(1)
        // The radius is a key because the blur is baked into the decoded bitmap. For example, 4.dp
        // gives 5, and 0.5.dp gives 0.625, which truncates to 0 and is raised to 1.
        val request = remember(context, data, requestSize, blurRadiusPx) {
            ImageRequest.Builder(context)
                .data(data)
                .size(requestSize)
                .crossfade(false)
                .transformations(OverlayBlurTransformation(blurRadiusPx))
                .build()
        }
        // The plain modifier is used here, since the bitmap already carries the blur.
        AnimatedAsyncImage(
            model = request,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = modifier,
            animate = enabled,
        )
    }
}

/**
 * Chooses between two layouts. In the first, a static active cover has its transform applied once
 * to the combined content and is clipped to the window when the cover clips or a blur fill shows.
 * In the second, each child keeps its own transform and there is no combined transform or clip, so
 * each child's layer can add rotation.
 */
internal fun resolveOverlayLayerPlan(
    overlayActive: Boolean,
    hasAnimatedTransform: Boolean,
    fitLayout: OverlayFitLayout,
    maskRoundness: Float,
): OverlayLayerPlan {
    // A settled static cover collapses into one transformed, optionally clipped layer.
    if (overlayActive && !hasAnimatedTransform) {
        val coverTransforms = fitLayout.coverTransforms
        val needsClip = fitLayout.clipCover || fitLayout.needsBlurFill
        // The cover child gets an empty transform. The blur child's transform is re-expressed
        // relative to the cover's, so that after the shared transform it lands where
        // blurTransforms places it.
        return OverlayLayerPlan(
            blurChildTransforms = fitLayout.blurTransforms.relativeTo(coverTransforms),
            coverChildTransforms = OverlayTransforms(),
            combinedContentTransforms = coverTransforms,
            contentClipRect = if (needsClip) fitLayout.windowRect else null,
            maskRoundness = maskRoundness,
            collapseStaticTransform = true,
        )
    }

    return OverlayLayerPlan(
        blurChildTransforms = fitLayout.blurTransforms,
        coverChildTransforms = fitLayout.coverTransforms,
        combinedContentTransforms = OverlayTransforms(),
        contentClipRect = null,
        maskRoundness = maskRoundness,
        collapseStaticTransform = false,
    )
}

/**
 * Reverses a parent transform, so that the parent's scale and offset applied to the result give
 * back this transform. For example, a child with scale 2 and offset 0.1 under a parent with scale
 * 1.25 and offset 0.05 becomes scale 1.6 and offset 0.04. A zero parent scale is treated as 1 to
 * avoid dividing by zero.
 */
private fun OverlayTransforms.relativeTo(parent: OverlayTransforms): OverlayTransforms {
    val parentScaleX = parent.scaleX.takeIf { it != 0f } ?: 1f
    val parentScaleY = parent.scaleY.takeIf { it != 0f } ?: 1f
    return OverlayTransforms(
        scaleX = scaleX / parentScaleX,
        scaleY = scaleY / parentScaleY,
        offsetX = (offsetX - parent.offsetX) / parentScaleX,
        offsetY = (offsetY - parent.offsetY) / parentScaleY,
    )
}

internal val GameTile.overlayGraphicActive: Boolean
    get() = overlayEnabled && !overlayUri.isNullOrBlank()

/**
 * Resolves the modifiers and spin state used to draw a tile's cover, blur fill and overlay mask.
 */
@Composable
internal fun rememberOverlayRenderState(
    overlayActive: Boolean,
    maskUri: String?,
    maskResId: Int? = null,
    maskRoundness: Float,
    overlayTransforms: OverlayTransforms,
    preserveOverlayFrame: Boolean,
    fitMode: OverlayFitMode,
    overlayAspect: Float,
    frameAspect: Float,
    gameAspect: Float,
    coverSpinEnabled: Boolean,
    overlaySpinEnabled: Boolean,
    spinRequested: Boolean,
    spinKey: Any?,
    alpha: Float = 1f,
    standaloneCoverSpinEnabled: Boolean = false,
): OverlayRenderState {
    val preserveFrame = shouldPreserveOverlayFrame(overlayActive, preserveOverlayFrame)
    // boxAspect is the cover aspect passed to the fit layout, and it is also the frameAspect
    // returned in the state.
    val boxAspect = resolveOverlayFrameAspect(overlayAspect, frameAspect, preserveFrame)

    val spinTerms = OverlayRenderState.resolveSpinTerms(
        overlayActive,
        coverSpinEnabled,
        overlaySpinEnabled,
        standaloneCoverSpinEnabled,
    )
    // The spin state is enabled when either the cover or the overlay spins. It is keyed by
    // spinKey, and spinRequested drives whether it is active.
    val spinState = rememberCoverSpinRotation(
        enabled = spinTerms.coverSpins || spinTerms.overlaySpins,
        isActive = spinRequested,
        key = spinKey)
    // The rotation State is read only inside the layer lambdas below, so each frame's angle is
    // picked up when the layer is drawn rather than by recomposing this function.
    val rotation = spinState.rotation

    // Uses overlaySpinEnabled directly, not the resolved spin terms.
    val overlayLocalRotation: () -> Float = remember(overlaySpinEnabled, rotation) {
        { if (overlaySpinEnabled) rotation.value else 0f }
    }
    val fitLayout = OverlayRenderState.resolveOverlayFitLayout(
        fitMode = fitMode,
        overlayActive = overlayActive,
        preserveOverlayFrame = preserveFrame,
        frameAspect = frameAspect,
        displayAspect = gameAspect,
        coverAspect = boxAspect,
        overlayTransforms = overlayTransforms,
        maskRoundness = maskRoundness,
    )
    // Reading transformActive here makes the plan switch to per-child transforms while the spin
    // transform is active, and back to the collapsed layout once it settles.
    val layerPlan = resolveOverlayLayerPlan(
        overlayActive = overlayActive,
        hasAnimatedTransform = spinState.transformActive.value,
        fitLayout = fitLayout,
        maskRoundness = maskRoundness,
    )

    // The mask receives the combined transform and the content clip from the plan. Both are empty
    // unless the cover is collapsed.
    val maskModifier = rememberOverlayMaskModifier(
        overlayEnabled = overlayActive,
        overlayMaskUri = maskUri,
        overlayMaskDrawableRes = maskResId,
        rounding = layerPlan.maskRoundness,
        layerRotationProvider = overlayLocalRotation,
        contentTransforms = layerPlan.combinedContentTransforms,
        contentClipRect = layerPlan.contentClipRect,
        windowClipRect = fitLayout.windowRect)

    val needsBlurFill = fitLayout.needsBlurFill
    // Null when the fit layout has no window rect, and in that case the child modifiers skip
    // clipping.
    val windowShape: Shape? = fitLayout.windowRect?.let { rect ->
        remember(rect) { OverlayWindowShape(rect) }
    }
    // Gives the cover's net angle. With a rotation of 30, a cover-only spin gives 30, an
    // overlay-only spin gives -30, and both together give 0.
    val coverLocalRotation: () -> Float = remember(spinTerms, rotation) {
        {
            (if (spinTerms.coverSpins) rotation.value else 0f) -
                (if (spinTerms.overlaySpins) rotation.value else 0f)
        }
    }
    // Without a blur fill, the blur child only fills its bounds.
    val blurChildModifier = if (needsBlurFill) {
        overlayBlurChildModifier(layerPlan, windowShape, coverLocalRotation)
    } else {
        Modifier.fillMaxSize()
    }
    // There are three cases: an active overlay gets the planned transforms, a standalone cover
    // spin gets only rotation, and anything else just fills.
    val coverChildModifier = if (overlayActive) {
        overlayCoverChildModifier(layerPlan, fitLayout, windowShape, coverLocalRotation)
    } else if (standaloneCoverSpinEnabled) {
        Modifier
            .fillMaxSize()
            .graphicsLayer(
                remember<GraphicsLayerScope.() -> Unit>(coverLocalRotation) {
                    { this.rotationZ = coverLocalRotation() }
                },
            )
    } else {
        Modifier.fillMaxSize()
    }
    // Always built. Alpha is a key, so a new alpha rebuilds the layer block.
    val overlaySpinModifier = Modifier
        .fillMaxSize()
        .graphicsLayer(
            remember<GraphicsLayerScope.() -> Unit>(overlaySpinEnabled, rotation, alpha) {
                {
                    this.rotationZ = if (overlaySpinEnabled) rotation.value else 0f
                    this.alpha = alpha
                }
            },
        )

    // frameAspect here is the resolved box aspect, not the frameAspect argument.
    return OverlayRenderState(
        overlayActive = overlayActive,
        preserveOverlayFrame = preserveFrame,
        frameAspect = boxAspect,
        needsBlurFill = needsBlurFill,
        contentMaskModifier = maskModifier,
        blurFillModifier = blurChildModifier,
        coverModifier = coverChildModifier,
        overlayModifier = overlaySpinModifier,
        spinActive = spinTerms.coverSpins || spinTerms.overlaySpins,
        spinRotationState = rotation,
        coverSpinEnabled = coverSpinEnabled,
        overlaySpinEnabled = overlaySpinEnabled,
    )
}

/**
 * In the collapsed layout there is no clip and no rotation here, because clipping comes from the
 * mask's content clip rect. Offsets are fractions of the layer size: an offsetX of 0.1 on a 300 px
 * wide layer moves it 30 px.
 */
private fun overlayBlurChildModifier(
    layerPlan: OverlayLayerPlan,
    windowShape: Shape?,
    coverLocalRotation: () -> Float,
): Modifier =
    if (layerPlan.collapseStaticTransform) {
        Modifier
            .fillMaxSize()
            .graphicsLayer {
                scaleX = layerPlan.blurChildTransforms.scaleX
                scaleY = layerPlan.blurChildTransforms.scaleY
                translationX = layerPlan.blurChildTransforms.offsetX * size.width
                translationY = layerPlan.blurChildTransforms.offsetY * size.height
            }
    } else {
        val clipModifier = if (windowShape != null) Modifier.clip(windowShape) else Modifier
        Modifier
            .fillMaxSize()
            .then(clipModifier)
            .graphicsLayer {
                scaleX = layerPlan.blurChildTransforms.scaleX
                scaleY = layerPlan.blurChildTransforms.scaleY
                translationX = layerPlan.blurChildTransforms.offsetX * size.width
                translationY = layerPlan.blurChildTransforms.offsetY * size.height
                rotationZ = coverLocalRotation()
            }
    }

/**
 * In the collapsed layout the cover is left untransformed, because its transform travels in the
 * mask's combined content transform. Otherwise it clips only when the layout asks for a clipped
 * cover and a window shape exists.
 */
private fun overlayCoverChildModifier(
    layerPlan: OverlayLayerPlan,
    fitLayout: OverlayFitLayout,
    windowShape: Shape?,
    coverLocalRotation: () -> Float,
): Modifier =
    if (layerPlan.collapseStaticTransform) {
        Modifier.fillMaxSize()
    } else {
        val coverTransforms = layerPlan.coverChildTransforms
        val clipModifier = if (fitLayout.clipCover && windowShape != null) {
            Modifier.clip(windowShape)
        } else {
            Modifier
        }
        Modifier
            .fillMaxSize()
            .then(clipModifier)
            .graphicsLayer {
                scaleX = coverTransforms.scaleX
                scaleY = coverTransforms.scaleY
                translationX = coverTransforms.offsetX * size.width
                translationY = coverTransforms.offsetY * size.height
                rotationZ = coverLocalRotation()
            }
    }

/**
 * Maps a GameTile onto the detailed overload. The frame is preserved when the tile has an explicit
 * overlay aspect or sets the preserve flag. The overlay aspect falls back to the game's aspect,
 * and the spin state is keyed by the game id.
 */
@Composable
internal fun rememberOverlayRenderState(
    game: GameTile,
    frameAspect: Float,
    spinRequested: Boolean,
    alpha: Float = 1f,
): OverlayRenderState {
    // Same condition as overlayGraphicActive.
    val overlayActive = game.overlayEnabled && !game.overlayUri.isNullOrBlank()
    val spinInputs = OverlayRenderState.resolveCoverSpinInputs(game)
    return rememberOverlayRenderState(
        overlayActive = overlayActive,
        maskUri = game.overlayMaskUri,
        maskResId = null,
        maskRoundness = game.overlayMaskRoundness,
        overlayTransforms = game.overlayTransforms,
        preserveOverlayFrame = game.overlayAspectRatio != null || game.overlayPreserveAspectRatio,
        fitMode = game.overlayFitMode,
        overlayAspect = game.overlayAspectRatio ?: game.aspectRatio,
        frameAspect = frameAspect,
        gameAspect = game.aspectRatio,
        coverSpinEnabled = spinInputs.coverSpinEnabled,
        overlaySpinEnabled = spinInputs.overlaySpinEnabled,
        spinRequested = spinRequested,
        spinKey = game.id,
        alpha = alpha,
        standaloneCoverSpinEnabled = spinInputs.standaloneCoverSpinEnabled,
    )
}

/**
 * Returns the cover's window rect, or null when the overlay is inactive or an aspect is not
 * positive. Without a preserved overlay frame the cover takes the frame's aspect.
 */
internal fun resolveOverlayCoverRect(
    overlayActive: Boolean,
    preserveOverlayFrame: Boolean,
    coverAspect: Float,
    frameAspect: Float,
    overlayTransforms: OverlayTransforms,
): OverlayCoverRect? {
    if (!overlayActive || coverAspect <= 0f || frameAspect <= 0f) return null
    // With the frame preserved, the window keeps the cover's aspect. Otherwise it matches the
    // frame and, before transforms, spans the whole frame.
    val fittedAspect = if (preserveOverlayFrame) coverAspect else frameAspect
    return resolveOverlayWindowRect(fittedAspect, frameAspect, overlayTransforms)
}

/**
 * Image capture window in normalized render-frame coordinates, centered at 0.5 and moved by the
 * transform offsets.
 */
internal fun resolveOverlayWindowRect(
    coverAspect: Float,
    frameAspect: Float,
    overlayTransforms: OverlayTransforms,
): OverlayCoverRect? {
    // For example, a cover aspect of 1, a frame aspect of 2, scale 1 and offset 0 give a fitted
    // size of (1, 1). The normalized width is then 0.5 and the height 1, which yields the rect
    // (0.25, 0, 0.75, 1).
    if (coverAspect <= 0f || frameAspect <= 0f) return null
    val fitted = resolveFittedCoverSize(coverAspect, frameAspect)
    // Dividing by frameAspect converts the fitted width into a 0..1 fraction of the frame width.
    val bWn = fitted.width / frameAspect
    val bHn = fitted.height / NORMALIZED_FRAME_HEIGHT
    // Scale grows the window around its centre. Offsets, added next, shift that centre in
    // normalized units.
    val halfW = bWn * overlayTransforms.scaleX / 2f
    val halfH = bHn * overlayTransforms.scaleY / 2f
    val cx = 0.5f + overlayTransforms.offsetX
    val cy = 0.5f + overlayTransforms.offsetY
    return OverlayCoverRect(cx - halfW, cy - halfH, cx + halfW, cy + halfH)
}

/**
 * Returns the size of a cover with [displayAspect] fitted inside a box of aspect [frameAspect]
 * and normalized height 1.
 */
internal fun resolveFittedCoverSize(
    displayAspect: Float,
    frameAspect: Float,
): OverlaySize =
    if (displayAspect >= frameAspect) {
        // Overlay is wider than the container: width fills the box.
        OverlaySize(frameAspect, frameAspect / displayAspect)
    } else {
        // Overlay is taller than the container: height fills the box.
        OverlaySize(displayAspect, NORMALIZED_FRAME_HEIGHT)
    }

/**
 * Returns the size of content with [aspect] contained within the given box dimensions without
 * cropping, preserving the content's aspect ratio.
 */
internal fun containInBox(aspect: Float, boxW: Float, boxH: Float): OverlaySize =
    if (aspect <= 0f || boxW <= 0f || boxH <= 0f) OverlaySize(boxW, boxH)
    else if (aspect >= boxW / boxH) OverlaySize(boxW, boxW / aspect)
    else OverlaySize(boxH * aspect, boxH)

/**
 * Returns the size of content with [aspect] scaled to cover the given box dimensions,
 * preserving the content's aspect ratio. The result may exceed the box on one axis.
 */
internal fun coverBox(aspect: Float, boxW: Float, boxH: Float): OverlaySize =
    if (aspect <= 0f || boxW <= 0f || boxH <= 0f) OverlaySize(boxW, boxH)
    else if (aspect >= boxW / boxH) OverlaySize(boxH * aspect, boxH)
    else OverlaySize(boxW, boxW / aspect)

/**
 * Returns the largest size with frameAspect that fits within maxWidth and maxHeight. Non-positive
 * inputs return the limits clamped at 0. For example, 400 by 300 with aspect 16/9 gives a height
 * of 225, which fits, so the result is 400 by 225.
 */
internal fun resolveContainedFrameSize(
    maxWidth: Float,
    maxHeight: Float,
    frameAspect: Float,
): ContainedSize {
    if (maxWidth <= 0f || maxHeight <= 0f || frameAspect <= 0f) {
        return ContainedSize(maxWidth.coerceAtLeast(0f), maxHeight.coerceAtLeast(0f))
    }

    // This is the height when width is the limiting side. If it exceeds maxHeight, height limits
    // the size instead.
    val widthFitHeight = maxWidth / frameAspect
    return if (widthFitHeight <= maxHeight) {
        ContainedSize(maxWidth, widthFitHeight)
    } else {
        ContainedSize(maxHeight * frameAspect, maxHeight)
    }
}
