package com.obnelia.launcher.ui.home.strategies

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.request.ImageRequest
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.designsystem.style.TextReadability
import com.obnelia.launcher.ui.designsystem.style.readableTextShadow
import com.obnelia.launcher.ui.home.CoverAspectRatioCache
import com.obnelia.launcher.ui.home.CoverDecodeSize
import com.obnelia.launcher.ui.home.GameCardOutlineSpec
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.GameTitleText
import com.obnelia.launcher.ui.home.LoadingSlate
import com.obnelia.launcher.ui.home.OverlayBlurFillImage
import com.obnelia.launcher.ui.home.drawFadedRoundRectOutline
import com.obnelia.launcher.ui.home.effectiveTileAspect
import com.obnelia.launcher.ui.home.gameCardOutline
import com.obnelia.launcher.ui.home.gameCardOutlineFrame
import com.obnelia.launcher.ui.home.rememberCoverDisplayRequest
import com.obnelia.launcher.ui.home.rememberGameCardOutline
import com.obnelia.launcher.ui.home.rememberOutlineDrawCache
import com.obnelia.launcher.ui.home.rememberOverlayRenderState
import com.obnelia.launcher.ui.home.showTilePlaceholderForPendingOverlay
import com.obnelia.launcher.ui.home.browse.BrowseCoverProbe
import com.obnelia.launcher.ui.home.browse.BrowseStepAxis
import com.obnelia.launcher.ui.home.browse.BrowseStepProfile
import com.obnelia.launcher.ui.home.browse.BrowseWheelScrollState
import com.obnelia.launcher.ui.image.AnimatedAsyncImage
import com.obnelia.launcher.ui.theme.AccentStyle
import com.obnelia.launcher.ui.util.perspectiveSafeCompositing

private const val LIST_ROW_CONTENT_TYPE = "game-list-row"

private const val LIST_ACTIVE_ROW_GLASS_FLOOR_ALPHA = 0.5f

/**
 * Cover art for a list row; without a cover it shows a title card in the tile's accent color.
 */
@Composable
fun ListCoverArtDisplay(
    game: GameTile, context: Context,
    overlayPainter: Painter? = null,
    coverHidden: Boolean, animationsEnabled: Boolean, enableSpinningOverlay: Boolean,
    rotationXState: State<Float>?,
    rotationYState: State<Float>?,
    outlineFadeState: State<Float>?,
    cardOutlineMaxStrokePx: Float,
    coverCornerRadiusDp: Dp,
    onCoordinatesChanged: (LayoutCoordinates) -> Unit,
    modifier: Modifier = Modifier,
    wrapInnerAspectToTileInMetadataLayout: Boolean = false,
    highlighted: Boolean = false,
    // Outline address mode and variation seed for the drawn fallback outline.
    cardOutlineAddressMode: Int = 0,
    cardOutlineVariationSeed: Int = 0,
    outlineSpinSupplier: ((() -> Float)?) -> Unit = {},
    onOverlayAspectRatioChanged: (Float) -> Unit = {},
    /** List: ambient shadow beneath cover content. */
    listCoverShadowElevation: Dp = 0.dp,
) {
    val density = LocalDensity.current
    // A negative elevation is treated as no shadow.
    val listShadowPx = with(density) { listCoverShadowElevation.coerceAtLeast(0.dp).toPx() }
    // Tilt is applied only when animations are on and at least one rotation state exists.
    val spatialDepthMotionEnabled =
        animationsEnabled && (rotationXState != null || rotationYState != null)
    // The block reads the rotation State values inside the layer scope, so rotation changes update
    // the layer without recomposing. It is rebuilt only when one of its keys changes.
    val coverVisualLayer = remember<GraphicsLayerScope.() -> Unit>(
        coverHidden,
        spatialDepthMotionEnabled,
        rotationXState,
        rotationYState,
    ) {
        {
            // Hiding by alpha keeps the cover laid out, so coordinates are still reported while it
            // is invisible.
            alpha = if (coverHidden) 0f else 1f
            clip = false
            if (spatialDepthMotionEnabled) {
                rotationX = rotationXState?.value ?: 0f
                rotationY = rotationYState?.value ?: 0f
            }
        }
    }
    // A null or blank URI shows the accent title card instead.
    if (!game.coverArtUri.isNullOrBlank()) {
        val coverArtUri = game.coverArtUri
        // Keyed on the URI, so a new cover resets the state. It starts from the cached aspect, so
        // a cover measured earlier gets its frame before the image loads.
        val coverAspectPx = remember(coverArtUri) {
            mutableStateOf(CoverAspectRatioCache.get(game.coverArtUri))
        }
        // A missing or non-positive measured aspect falls back to the tile's own aspect ratio.
        val displayCoverAspectRatio = coverAspectPx.value?.takeIf { it > 0f } ?: game.aspectRatio
        val media = rememberOverlayRenderState(
            tile = game,
            baseCoverAspectRatio = displayCoverAspectRatio,
            enableSpinningOverlay = enableSpinningOverlay,
        )
        val pendingBundledOverlayEffect =
            showTilePlaceholderForPendingOverlay(media.overlayActive, overlayPainter != null)

        SideEffect {
            // Runs after every successful composition. The caller gets a lambda that reads the
            // current spin rotation when called, and null clears any supplier registered earlier.
            outlineSpinSupplier(
                if (enableSpinningOverlay && media.spinActive) {
                    { media.spinRotation }
                } else {
                    null
                },
            )
        }

        val hostShape = RoundedCornerShape(coverCornerRadiusDp)
        // In the metadata layout the wrapper gets no tile aspect, so its size comes only from the
        // caller's modifier.
        val scaleWrapperModifier = if (wrapInnerAspectToTileInMetadataLayout) {
            modifier.graphicsLayer(coverVisualLayer)
        } else {
            modifier
                .aspectRatio(effectiveTileAspect(game))
                .graphicsLayer(coverVisualLayer)
        }
        // Overlay frame is measured from the box; the cover follows the same frame.
        Box(modifier = scaleWrapperModifier, contentAlignment = Alignment.Center) {
            val outlineBoundsState = rememberGameCardOutline(
                GameCardOutlineSpec(
                    coverArtUri = game.coverArtUri,
                    overlayUri = game.overlayUri,
                    overlayMaskUri = game.overlayMaskUri,
                    overlayActive = media.overlayActive,
                    overlayRotation = media.overlayRotation,
                    highlighted = highlighted,
                    defaultOutlineAvailable = coverAspectPx.value != null,
                    baseOutlineAspectRatio = if (media.preserveOverlayFrame || wrapInnerAspectToTileInMetadataLayout) {
                        // The cover aspect is passed only when the inner frame is sized from it,
                        // which is the else branch of gradientInnerFrameModifier.
                        0f
                    } else {
                        displayCoverAspectRatio
                    },
                    overlayFrameAspectRatio = media.frameAspect,
                    cornerRadiusDp = coverCornerRadiusDp,
                    outlineMaxStrokePx = cardOutlineMaxStrokePx,
                ),
                outlineFadeState,
            )
            val gradientInnerFrameModifier = when {
                wrapInnerAspectToTileInMetadataLayout ->
                    Modifier.aspectRatio(media.frameAspect, matchHeightConstraintsFirst = true)
                media.preserveOverlayFrame -> Modifier.fillMaxSize()
                else -> Modifier
                    .then(
                        if (displayCoverAspectRatio >= game.aspectRatio) {
                            Modifier.fillMaxWidth()
                        } else {
                            Modifier.fillMaxHeight()
                        },
                    )
                    .aspectRatio(displayCoverAspectRatio)
            }
            val coverClipMaskFrameModifier = gradientInnerFrameModifier.graphicsLayer {
                shape = hostShape
                clip = false
                // A masked overlay drops the cover shadow.
                shadowElevation =
                    if (media.overlayActive && !game.overlayMaskUri.isNullOrBlank()) 0f
                    else listShadowPx
            }
            val coverOutlineFrameModifier = gameCardOutlineFrame(coverClipMaskFrameModifier, outlineBoundsState)
            val coverOutlineBleedModifier = gameCardOutline(
                modifier = coverOutlineFrameModifier,
                state = outlineBoundsState,
                coverShape = hostShape,
            )
            val innerModifier = coverOutlineBleedModifier
                .onGloballyPositioned(onCoordinatesChanged)
            Box(modifier = innerModifier, contentAlignment = Alignment.Center) {
                // While a bundled overlay is pending, the slate shows and the blur fill and cover
                // are drawn at alpha 0. They stay composed, so their images keep loading.
                if (pendingBundledOverlayEffect) LoadingSlate(Modifier.matchParentSize())

                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .then(media.contentMaskModifier),
                    contentAlignment = Alignment.TopStart,
                ) {
                    if (media.needsBlurFill) {
                        OverlayBlurFillImage(
                            model = Uri.parse(game.coverArtUri),
                            decodeTier = CoverDecodeSize.large,
                            modifier = media.blurFillModifier.alpha(if (pendingBundledOverlayEffect) 0f else 1f),
                        )
                    }

                    val request: ImageRequest = rememberCoverDisplayRequest(
                        context,
                        game.coverArtUri,
                        CoverDecodeSize.large,
                    )
                    AnimatedAsyncImage(
                        model = request,
                        contentDescription = game.title,
                        contentScale = ContentScale.Fit,
                        modifier = media.coverModifier.alpha(if (pendingBundledOverlayEffect) 0f else 1f),
                        placeholder = ColorPainter(Color(0x4D1F2933)),
                        animationsEnabled = animationsEnabled,
                        onSuccess = { success: AsyncImagePainter.State.Success ->
                            val drawable = success.result.drawable
                            val w = drawable.intrinsicWidth
                            val h = drawable.intrinsicHeight
                            if (w > 0 && h > 0) {
                                // Clamping keeps extreme images from producing a frame too thin or
                                // too flat. For example, 1000x500 gives 2.0, which is kept, and
                                // 300x1000 gives 0.3, which is raised to 0.4. Drawables without an
                                // intrinsic size report non-positive values, so they leave the
                                // aspect unchanged but are still reported to the probe.
                                val aspect = (w.toFloat() / h.toFloat()).coerceIn(0.4f, 2.5f)
                                coverAspectPx.value = aspect
                                // Caching lets a later composition of the same URI start with this
                                // measured aspect rather than game.aspectRatio.
                                CoverAspectRatioCache.put(game.coverArtUri, aspect)
                                onOverlayAspectRatioChanged(aspect)
                            }
                            BrowseCoverProbe.onCoverDisplayed(
                                "List",
                                game.coverArtUri,
                                success.result.dataSource.name,
                                w,
                                h,
                            )
                        },
                    )
                }
                // Drawn after the masked box, so the overlay sits on top and the content mask does
                // not apply to it.
                if (media.overlayActive && overlayPainter != null) {
                    Image(
                        painter = overlayPainter,
                        contentDescription = stringResource(R.string.overlay_applied_content_description, game.title),
                        modifier = media.overlayModifier,
                        contentScale = ContentScale.FillBounds,
                    )
                }
            }
        }
    } else {
        SideEffect {
            // Clears any supplier left from an earlier cover, since this title card never spins.
            outlineSpinSupplier(null)
        }
        val hostShape = RoundedCornerShape(coverCornerRadiusDp)
        val outlineDrawCache = rememberOutlineDrawCache()
        val gradientInnerFrameModifier = modifier
            .aspectRatio(effectiveTileAspect(game))
        Box(
            modifier = gradientInnerFrameModifier
                .graphicsLayer(coverVisualLayer)
                .onGloballyPositioned(onCoordinatesChanged),
            contentAlignment = Alignment.Center,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .drawWithContent {
                        // The drawWithContent sits outside the clipping graphicsLayer, so the
                        // outline is drawn over the content but is not cut by the rounded clip.
                        drawContent()
                        // Without a fade state no outline is drawn.
                        outlineFadeState?.let { fadeState ->
                            drawFadedRoundRectOutline(
                                drawScope = this,
                                fade = fadeState.value,
                                outlineWidthFraction = 1f,
                                addressMode = cardOutlineAddressMode,
                                variationMode = cardOutlineVariationSeed,
                                effectiveMaxWidthPx = cardOutlineMaxStrokePx,
                                outlineCornerRadiusPx = coverCornerRadiusDp.toPx(),
                                cache = outlineDrawCache,
                            )
                        }
                    }
                    .graphicsLayer {
                        shape = hostShape
                        // Unlike the cover branch, this card clips to its shape, so the accent
                        // background and title follow the rounded corners.
                        clip = true
                        shadowElevation = listShadowPx
                        perspectiveSafeCompositing(this, spatialDepthMotionEnabled)
                    }
                    .background(game.accent),
                contentAlignment = Alignment.Center,
            ) {
                GameTitleText(
                    title = game.title,
                    isFavorite = game.isFavorite,
                    style = MaterialTheme.typography.titleLarge,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                    modifier = Modifier.padding(16.dp),
                    textAlign = TextAlign.Center,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

const val LIST_COVER_CORNER_RADIUS_DEFAULT_DP = 18f

internal val LIST_ACTIVE_ROW_CORNER_RADIUS = 18.dp
/** Active list row shape. */
internal val LIST_ACTIVE_ROW_SHAPE = RoundedCornerShape(LIST_ACTIVE_ROW_CORNER_RADIUS)
internal val LIST_INACTIVE_TITLE_SHADOW: Shadow? =
    readableTextShadow(TextReadability.Subtle)

/** List browse steps run along the vertical axis. */
val LIST_STEP_PROFILE = BrowseStepProfile(BrowseStepAxis.Vertical)

const val LIST_COVER_CORNER_RADIUS_METADATA_DP = 12f

/** Reference cover aspect (2:3 portrait). */
private const val LIST_REFERENCE_COVER_ASPECT = 2f / 3f

/**
 * Browse scroll index source: the list state, or the logo wheel when it is in use.
 */
internal fun listBrowseScrollIndex(
    usesLogoWheel: Boolean,
    listState: LazyListState,
    wheelState: BrowseWheelScrollState?,
): (() -> Int)? =
    when {
        // The wheel supplies the index only when it is in use. A wheel without a state yields no
        // index source.
        !usesLogoWheel -> ({ listState.firstVisibleItemIndex })
        wheelState != null -> ({ wheelState.contentIndex })
        else -> null
    }

internal fun listSlotContentPositionSteps(
    listState: LazyListState,
    slot: ListSlotGeometry,
): (() -> Float?)? {
    // Inactive slots provide no position source at all.
    if (!slot.active) return null
    return {
        // A missing or non-positive pitch yields null instead of dividing by zero. For example,
        // index 4 with a 30 px offset and a 120 px pitch gives 4.25.
        val pitch = slot.rowPitchPx?.takeIf { it > 0f }
        if (pitch != null) {
            listState.firstVisibleItemIndex +
                (listState.firstVisibleItemScrollOffset.toFloat() / pitch)
        } else {
            null
        }
    }
}
fun resolveActiveRowRecipe(
    accentStyle: AccentStyle,
    hasHazeState: Boolean,
    isActive: Boolean,
): ActiveRowRecipe = when {
    !isActive -> ActiveRowRecipe.Inactive
    !hasHazeState -> ActiveRowRecipe.Fallback
    accentStyle == AccentStyle.Retro -> ActiveRowRecipe.RetroGlass
    else -> ActiveRowRecipe.MaterialGlass
}
