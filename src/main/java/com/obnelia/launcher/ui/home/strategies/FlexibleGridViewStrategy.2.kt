package com.obnelia.launcher.ui.home.strategies

import android.net.Uri
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.CoverAspectRatioCache
import com.obnelia.launcher.ui.home.CoverDecodeSize
import com.obnelia.launcher.ui.home.GameCardOutlineSpec
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.OverlayPainterCache
import com.obnelia.launcher.ui.home.browse.BrowseCoverProbe
import com.obnelia.launcher.ui.home.browse.BrowseMotionTuning
import com.obnelia.launcher.ui.home.browse.LocalBrowseTravelling
import com.obnelia.launcher.ui.home.browse.browseActivationVisual
import com.obnelia.launcher.ui.home.browse.cardWobbleXDegrees
import com.obnelia.launcher.ui.home.browse.cardWobbleYDegrees
import com.obnelia.launcher.ui.home.effectiveTileAspect
import com.obnelia.launcher.ui.home.gameCardOutline
import com.obnelia.launcher.ui.home.gameCardOutlineFrame
import com.obnelia.launcher.ui.home.OUTLINE_SWEEP_DEGREES_PER_SECOND
import com.obnelia.launcher.ui.home.outlineSweepStartNanos
import com.obnelia.launcher.ui.home.rememberGameCardOutline
import com.obnelia.launcher.ui.home.GameTitleText
import com.obnelia.launcher.ui.home.LoadingSlate
import com.obnelia.launcher.ui.home.drawFadedRoundRectOutline
import com.obnelia.launcher.ui.home.rememberOutlineDrawCache
import com.obnelia.launcher.ui.home.OverlayBlurFillImage
import com.obnelia.launcher.ui.home.rememberOverlayRenderState
import com.obnelia.launcher.ui.home.showTilePlaceholderForPendingOverlay
import com.obnelia.launcher.ui.home.rememberCoverDisplayRequest
import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.panemedia.PaneMediaLayers
import com.obnelia.launcher.ui.image.AnimatedAsyncImage
import com.obnelia.launcher.ui.image.AnimatedInvalidateCoalescer
import com.obnelia.launcher.ui.util.perspectiveSafeCompositing

private const val GRID_REFERENCE_TILE_ASPECT = 2f / 3f

private const val GRID_TILE_CONTENT_TYPE = "game-grid-tile"

private const val GRID_TITLE_MAX_LINES = 2

/**
 * Line height scales with the font. For example, 12 sp text gets 14.4 sp lines.
 */
private const val GRID_TITLE_LINE_HEIGHT_RATIO = 1.2f

@Composable
private fun GridDetailPaneSlot(
    tile: GameTile,
    overlayCache: OverlayPainterCache,
    overlaysEnabled: Boolean,
    layers: PaneMediaLayers,
    paneHasFocus: Boolean,
    revealedHideOnSelection: Set<GameMetadataField>,
    padStartDp: Dp,
    padEndDp: Dp,
    paddingTopDp: Dp,
    paddingBottomDp: Dp,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxHeight()
            .padding(
                start = padStartDp,
                end = padEndDp,
                top = paddingTopDp,
                bottom = paddingBottomDp,
            ),
    ) {
        GridDetailPane(
            tile = tile,
            overlayCache = overlayCache,
            overlaysEnabled = overlaysEnabled,
            layers = layers,
            paneHasFocus = paneHasFocus,
            revealedHideOnSelection = revealedHideOnSelection,
            modifier = Modifier.fillMaxSize(),
        )
    }
}

private const val GRID_SPLIT_GRID_WIDTH_FRACTION = 0.6f

private const val GRID_SPLIT_DETAIL_WIDTH_FRACTION = 1f - GRID_SPLIT_GRID_WIDTH_FRACTION

@Composable
internal fun GridCard(
    tile: GameTile,
    isActiveTile: Boolean,
    overlayPainter: Painter?,
    itemAnimating: Boolean,
    suppressSelectionHighlight: Boolean,
    onTileClick: () -> Unit,
    onTileLongPress: () -> Unit,
    onTileBoundsChanged: (LayoutCoordinates) -> Unit,
    pinSelectionChrome: Boolean,
    onSpinGetterUpdated: ((() -> Float)?) -> Unit,
    tileAlpha: Float,
    gridRomBrowseFocused: Boolean,
    gridCornerRadiusDp: Float,
    showMetadataPane: Boolean,
    gridTitleFontSizeSp: Float,
    tileBorderStrokeDp: Float,
) {
    val context = LocalContext.current
    val primaryColor = MaterialTheme.colorScheme.primary
    val outlineAlpha =
        if (itemAnimating && !suppressSelectionHighlight) 1f else 0f
    // Wobble stops while chrome is pinned or highlight is suppressed. It runs only on the active
    // tile with browse focus or an item animation.
    val wobbleActive = isActiveTile && !suppressSelectionHighlight && !pinSelectionChrome &&
        (gridRomBrowseFocused || itemAnimating)
    // This state carries the outline sweep angle. It exists only while itemAnimating and not
    // suppressed. When that condition turns false the remembered state is dropped, and it is
    // recreated at 0.
    val wobbleXDegrees: State<Float>? =
        if (itemAnimating && !suppressSelectionHighlight) remember { mutableFloatStateOf(0f) } else null
    // The tilt states need browse focus as well, so itemAnimating alone gives the sweep but no
    // tilt.
    val wobbleXState: State<Float>? =
        if (wobbleActive && gridRomBrowseFocused) remember { mutableFloatStateOf(0f) } else null
    val wobbleYState: State<Float>? =
        if (wobbleActive && gridRomBrowseFocused) remember { mutableFloatStateOf(0f) } else null
    // Any key change cancels the loop and restarts it. When wobbleActive is false, nothing updates
    // the sweep, so it stays at its last angle.
    LaunchedEffect(wobbleActive, itemAnimating, gridRomBrowseFocused, pinSelectionChrome) {
        if (!wobbleActive) return@LaunchedEffect
        // Drives the outline sweep angle and the card wobble from the shared invalidate tick.
        val sweepOriginNanos = outlineSweepStartNanos(
            nowNanos = System.nanoTime(),
            currentAngleDegrees = (wobbleXDegrees as? MutableFloatState)?.floatValue ?: 0f,
        )
        // The loop has no exit of its own. It ends only when the effect is cancelled by a key
        // change or by leaving composition.
        while (true) {
            AnimatedInvalidateCoalescer.shared.awaitTick()
            // The angle wraps into [0, 360). At 180 degrees per second, 2.5 s gives 450 % 360 =
            // 90.
            val elapsedSeconds =
                (System.nanoTime() - sweepOriginNanos) / 1_000_000_000f
            (wobbleXDegrees as? MutableFloatState)?.floatValue =
                (elapsedSeconds * OUTLINE_SWEEP_DEGREES_PER_SECOND) % 360f
            (wobbleXState as? MutableFloatState)?.floatValue = cardWobbleXDegrees(elapsedSeconds)
            (wobbleYState as? MutableFloatState)?.floatValue = cardWobbleYDegrees(elapsedSeconds)
        }
    }
    // Active-card zoom, tuned in [BrowseMotionTuning].
    val motionDefaults = BrowseMotionTuning.DEFAULT
    val activeZoomTarget =
        isActiveTile && !suppressSelectionHighlight && gridRomBrowseFocused
    val localBrowseTravelling = LocalBrowseTravelling.current
    val cardScaleVisual = browseActivationVisual(
        activationActive = activeZoomTarget,
        localTravelling = localBrowseTravelling,
        motion = motionDefaults,
    )
    // When the visual is marked animated the scale eases with a tween. Otherwise it jumps straight
    // to the target.
    val cardScale by animateFloatAsState(
        targetValue = cardScaleVisual.scale,
        animationSpec = if (cardScaleVisual.animated) {
            tween(motionDefaults.gridActiveCardScaleTweenMs)
        } else {
            snap()
        },
        label = "gridItemScale",
    )
    // The ARGB value is recomputed only when the primary color changes, not on every outline draw.
    val a11yPrimaryArgb = remember(primaryColor) { primaryColor.toArgb() }
    val a11yWhiteArgb = remember { Color.White.toArgb() }
    val cardShape = RoundedCornerShape(gridCornerRadiusDp.dp)
    val tileOutlineDrawCache = rememberOutlineDrawCache()
    Box(
        modifier = Modifier
            .aspectRatio(effectiveTileAspect(tile))
            .graphicsLayer {
                scaleX = cardScale
                scaleY = cardScale
                this.alpha = tileAlpha
                // Clipping is off so the scaled-up card can draw past its cell.
                clip = false
                // Tilt applies only under the same condition as the zoom, while browse focus is on
                // the active tile.
                if (isActiveTile && !suppressSelectionHighlight && gridRomBrowseFocused) {
                    rotationX = wobbleXState?.value ?: 0f
                    rotationY = wobbleYState?.value ?: 0f
                }
            }
            .zIndex(if (isActiveTile) 1f else 0f)
            .combinedClickable(
                onClick = onTileClick,
                onLongClick = onTileLongPress,
            ),
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // Seed the ratio from CoverAspectRatioCache so the first composition
            // already uses the decoded cover ratio when it is known.
            val coverArtUri = tile.coverArtUri
            if (!coverArtUri.isNullOrBlank()) {
                val aspectRatioState = remember(coverArtUri) {
                    mutableStateOf(CoverAspectRatioCache.get(coverArtUri))
                }
                // A missing, zero or negative cached ratio falls back to tile.aspectRatio until a
                // decode succeeds.
                val displayForAspect = aspectRatioState.value?.takeIf { it > 0f }
                    ?: tile.aspectRatio
                val overlayRenderState = rememberOverlayRenderState(
                    tile = tile,
                    displayForAspect = displayForAspect,
                    reduceOverlayRotationMotion = isActiveTile && !pinSelectionChrome,
                )
                val overlayActive = overlayRenderState.overlayActive
                val overlayPendingPlaceholder =
                    showTilePlaceholderForPendingOverlay(
                        overlayActive,
                        overlayPainter != null,
                    )
                // Only the active tile reports a spin getter. The getter is null while selection
                // chrome is pinned or no spin is active.
                if (isActiveTile) {
                    // SideEffect runs after each successful composition, so the receiver always
                    // gets a lambda over the current overlayRenderState.
                    SideEffect {
                        onSpinGetterUpdated(
                            if (
                                !pinSelectionChrome &&
                                overlayRenderState.spinActive
                            ) {
                                { overlayRenderState.spinRotation }
                            } else {
                                null
                            },
                        )
                    }
                }
                val displayPipeline = overlayRenderState.coverModifier
                // Whether the decoded cover ratio is known yet.
                val aspectRatioKnown = aspectRatioState.value != null
                val cardDefinition = rememberGameCardOutline(
                    GameCardOutlineSpec(
                        coverArtUri = tile.coverArtUri,
                        overlayUri = tile.overlayUri,
                        overlayMaskUri = tile.overlayMaskUri,
                        overlayActive = overlayActive,
                        overlayRotation = overlayRenderState.overlayRotation,
                        isSelected = itemAnimating,
                        usePerspectiveCompositing = isActiveTile,
                        aspectRatioKnown = aspectRatioKnown,
                        cardAspectRatio = if (overlayRenderState.preserveOverlayFrame) {
                            0f
                        } else {
                            displayForAspect
                        },
                        overlayRenderAspect = overlayRenderState.frameAspect,
                        cornerRadius = gridCornerRadiusDp.dp,
                        strokeWidth = tileBorderStrokeDp,
                        outlineAlpha = outlineAlpha,
                    ),
                    wobbleXDegrees,
                )
                val alignedForOverlay = if (overlayRenderState.preserveOverlayFrame) {
                    Modifier.fillMaxSize()
                } else {
                    Modifier
                        .then(
                            if (displayForAspect >= tile.aspectRatio) {
                                Modifier.fillMaxWidth()
                            } else {
                                Modifier.fillMaxHeight()
                            },
                        )
                        .aspectRatio(displayForAspect)
                }
                // Bounds are reported for the cover-shaped frame, not the whole cell. The no-cover
                // branch reports the full fill box instead.
                val zIndexed = alignedForOverlay.gameCardOutlineFrame(cardDefinition)
                    .onGloballyPositioned { coordinates -> onTileBoundsChanged(coordinates) }
                // Cover and overlay share one tree under the outline.
                val tileTitle = tile.title
                // The title label sits outside the box carrying gameCardOutline, so it is laid
                // over the card without that outline modifier.
                Box(modifier = zIndexed) {
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .gameCardOutline(cardDefinition, cardShape),
                ) {
                // While the placeholder shows, the blur fill and cover stay composed at alpha 0,
                // so their loads continue.
                if (overlayPendingPlaceholder) {
                    LoadingSlate(modifier = Modifier.matchParentSize())
                }
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .then(overlayRenderState.contentMaskModifier),
                ) {
                    if (overlayRenderState.needsBlurFill) {
                        OverlayBlurFillImage(
                            coverArtUri = Uri.parse(coverArtUri),
                            cacheDecodeSize = CoverDecodeSize.Grid,
                            modifier = overlayRenderState.blurFillModifier.alpha(
                                if (overlayPendingPlaceholder) 0f
                                else 1f,
                            ),
                        )
                    }
                // Only the active tile animates its image.
                AnimatedAsyncImage(
                    model = rememberCoverDisplayRequest(
                        context,
                        tile.coverArtUri,
                        CoverDecodeSize.Grid,
                    ),
                    contentDescription = tileTitle,
                    contentScale = ContentScale.Fit,
                    modifier = displayPipeline
                        .alpha(if (overlayPendingPlaceholder) 0f else 1f)
                        ,
                    placeholder = ColorPainter(Color(0x4D1F2933)),
                    animate = isActiveTile,
                    onSuccess = { success ->
                        val img = success.result.drawable
                        val iw = img.intrinsicWidth
                        val ih = img.intrinsicHeight
                        if (iw > 0 && ih > 0) {
                            // Extreme covers are clamped so the card cannot become a sliver. A
                            // 100x400 image gives 0.25, which becomes 0.4, and 1000x200 gives 5.0,
                            // which becomes 2.5.
                            val ratio = (iw.toFloat() / ih).coerceIn(0.4f, 2.5f)
                            aspectRatioState.value = ratio
                            CoverAspectRatioCache.put(tile.coverArtUri, ratio)
                        }
                        BrowseCoverProbe.onCoverDisplayed(
                            surface = "Grid",
                            uri = tile.coverArtUri,
                            source = success.result.dataSource.name,
                            intrinsicW = iw,
                            intrinsicH = ih,
                        )
                    },
                )
                }
                // The overlay draws only when it is active and its painter is already loaded.
                if (overlayActive && overlayPainter != null) {
                    Image(
                        painter = overlayPainter,
                        contentDescription = stringResource(
                            R.string.overlay_applied_content_description,
                            tile.title,
                        ),
                        modifier = overlayRenderState.overlayModifier,
                        contentScale = ContentScale.FillBounds,
                    )
                }
                }
                if (showMetadataPane) {
                    GridCardTitleLabel(
                        tile = tile,
                        titleFontSizeSp = gridTitleFontSizeSp,
                        modifier = Modifier.align(Alignment.BottomCenter),
                    )
                }
                }
            } else {
                // A tile without a cover clears the getter, so no getter from an earlier cover is
                // left in place.
                if (isActiveTile) {
                    SideEffect { onSpinGetterUpdated(null) }
                }
                // drawWithContent comes before the clipping graphicsLayer in the chain, so the
                // outline is drawn outside the clip and is not cut by cardShape.
                val tintFallbackBackground = Modifier
                    .fillMaxSize()
                    .drawWithContent {
                        drawContent()
                        // wobbleXDegrees is non-null only under the same condition that sets
                        // outlineAlpha to 1, so the outline draws only while itemAnimating and not
                        // suppressed.
                        if (itemAnimating && outlineAlpha > 0f && wobbleXDegrees != null) {
                            drawFadedRoundRectOutline(
                                scope = this,
                                angleDegrees = wobbleXDegrees.value,
                                alpha = outlineAlpha,
                                primaryColorArgb = a11yPrimaryArgb,
                                secondaryColorArgb = a11yWhiteArgb,
                                strokeWidth = tileBorderStrokeDp,
                                cornerRadiusPx = gridCornerRadiusDp.dp.toPx(),
                                cache = tileOutlineDrawCache,
                            )
                        }
                    }
                    .graphicsLayer {
                        shape = cardShape
                        // The tint background and title are clipped to the rounded card shape.
                        clip = true
                        perspectiveSafeCompositing(
                            density = this,
                            usePerspectiveCompositing =
                                isActiveTile && !suppressSelectionHighlight && gridRomBrowseFocused,
                        )
                    }
                    .background(tile.accent)
                    .onGloballyPositioned { coordinates -> onTileBoundsChanged(coordinates) }
                Box(
                    modifier = tintFallbackBackground,
                    contentAlignment = Alignment.Center,
                ) {
                    // With no cover, the title is the only content, so it gets up to three lines
                    // instead of the pill's two.
                    Text(
                        text = tile.title,
                        color = MaterialTheme.colorScheme.onPrimary,
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3,
                        modifier = Modifier.padding(8.dp),
                    )
                }
            }
        }
    }
}

@Composable
private fun GridCardTitleLabel(
    tile: GameTile,
    titleFontSizeSp: Float,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = dimensionResource(
                    R.dimen.grid_card_title_pill_margin_horizontal,
                ),
                end = dimensionResource(
                    R.dimen.grid_card_title_pill_margin_horizontal,
                ),
                bottom = dimensionResource(R.dimen.grid_card_title_pill_margin_bottom),
            ),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // The pinned dark substrate keeps the white title legible over any cover.
        FocusedGameTitleSurface(
            surfaceShape = RoundedCornerShape(
                dimensionResource(R.dimen.grid_card_title_pill_corner_radius),
            ),
            hasCoverBackdrop = true,
            substrate = FocusedTitleSubstrate.PinnedDark,
        ) {
            GameTitleText(
                title = tile.title,
                isFavorite = tile.isFavorite,
                modifier = Modifier.padding(
                    horizontal = dimensionResource(
                        R.dimen.grid_card_title_pill_padding_horizontal,
                    ),
                    vertical = dimensionResource(
                        R.dimen.grid_card_title_pill_padding_vertical,
                    ),
                ),
                style = MaterialTheme.typography.labelSmall.copy(
                    fontSize = titleFontSizeSp.sp,
                    lineHeight = (titleFontSizeSp * GRID_TITLE_LINE_HEIGHT_RATIO).sp,
                ),
                color = androidx.compose.ui.graphics.Color.White,
                maxLines = GRID_TITLE_MAX_LINES,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center,
            )
        }
    }
}

fun initialGridScrollRowStart(activeIndex: Int, columns: Int, lastIndex: Int): Int {
    // An empty list returns row 0 here, before coerceIn(0, -1) would throw because its minimum
    // exceeds its maximum.
    if (lastIndex < 0) return 0
    // Zero or negative columns count as one column, so the division below can never be by zero.
    val safeColumns = columns.coerceAtLeast(1)
    val safeIndex = activeIndex.coerceIn(0, lastIndex)
    // Rounds down to the first index of the active item's row. For example, activeIndex 7 with 3
    // columns and lastIndex 10 gives 7 / 3 = 2, and 2 * 3 = 6. An activeIndex of 15 is first
    // clamped to 10, which gives 9.
    return (safeIndex / safeColumns) * safeColumns
}

/** Corner radius as a tenth of the card size. */
internal fun gridCardCornerRadiusDp(cardSizeDp: Float): Float = cardSizeDp * 0.1f
